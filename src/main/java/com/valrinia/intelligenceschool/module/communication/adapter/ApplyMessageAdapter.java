/*
 * Lists friend and group request messages in a RecyclerView. Each row is built from its
 * messageType ("1" friend, "2" group), from whether the saved "loginid" equals sourceId (the
 * current user sent the request) or not (an incoming request), and from messageStatus ("10"
 * pending, "20" agreed, "21" refused). Only incoming pending requests show the agree/refuse
 * buttons; other handled cases show a status label instead. Taps on agree or refuse go through
 * ApplyViewHolder.onClick to the ApplyClickListener with the position and item, and setItems swaps
 * the whole list and refreshes every row.
 */
package com.valrinia.intelligenceschool.module.communication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.rongyun.ApplyMessageData;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.widget.rongyun.SelectableRoundedImageView;

import java.util.List;

/**
 * 好友、群方面的新消息
 */
public class ApplyMessageAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference and read directly by getItemCount and onClick, so it must not be null.
     */
    private List<ApplyMessageData> items;

    /**
     * Stays null until setOnApplyClickListener is called; taps are ignored until then.
     */
    private ApplyClickListener listener;

    public ApplyMessageAdapter(Context context, List<ApplyMessageData> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Replaces the list reference and redraws everything, with no diffing.
     */
    public void setItems(List<ApplyMessageData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the item's layout params from the
        // RecyclerView.
        View v = inflater.inflate(R.layout.communication_apply_message_recyclerview_item, parent, false);
        return new ApplyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ApplyViewHolder applyViewHolder = (ApplyViewHolder) holder;
        ApplyMessageData applyMessageData = items.get(position);

        //好友申请消息
        if ("1".equals(applyMessageData.messageType)) {
            Glide.with(context).load(applyMessageData.portraitUri)
                    .dontAnimate()
                    .placeholder(
                            R.drawable.communication_default_avater)
                    .error(
                            R.drawable.communication_default_avater)
                    .into(applyViewHolder.avatarView);

            applyViewHolder.nameView.setText(applyMessageData.userName);
            applyViewHolder.verifyView.setText("验证信息：" + applyMessageData.content);

            // Both controls are hidden first because holders are recycled; without this a row
            // could keep the buttons of an earlier pending item.
            applyViewHolder.actionsLayout.setVisibility(View.GONE);
            applyViewHolder.statusView.setVisibility(View.GONE);

            // The login id is read from preferences with an empty default; a match with sourceId
            // means this is the user's own request and its outcome.
            if (PreferenceUtils.getValue(context, "loginid", "").equals(applyMessageData.sourceId)) {
                applyViewHolder.actionsLayout.setVisibility(View.GONE);
                applyViewHolder.statusView.setVisibility(View.VISIBLE);

                // An outgoing request gets text from status: "10" still waiting, "20" accepted by
                // the other side, "21" refused.
                if ("10".equals(applyMessageData.messageStatus)) {
                    applyViewHolder.extraInfoView.setText(R.string.has_send_friend_request);
                    applyViewHolder.statusView.setText("等待验证");
                } else if ("20".equals(applyMessageData.messageStatus)) {
                    applyViewHolder.extraInfoView.setText(R.string.has_agree_friend_request);
                    applyViewHolder.statusView.setText(R.string.has_agree);
                } else if ("21".equals(applyMessageData.messageStatus)) {
                    applyViewHolder.extraInfoView.setText("拒绝了你的好友申请");
                    applyViewHolder.statusView.setText("已拒绝");
                }
            } else {
                // Default text is set before the status check, so a status outside 10/20/21 still
                // shows the request wording.
                applyViewHolder.extraInfoView.setText("请求加为好友");
                // Only a pending incoming request ("10") shows the buttons for the user to act on.
                if ("10".equals(applyMessageData.messageStatus)) {
                    applyViewHolder.actionsLayout.setVisibility(View.VISIBLE);
                    applyViewHolder.statusView.setVisibility(View.GONE);
                    applyViewHolder.extraInfoView.setText("请求加为好友");
                } else if ("20".equals(applyMessageData.messageStatus)) {
                    applyViewHolder.actionsLayout.setVisibility(View.GONE);
                    applyViewHolder.statusView.setVisibility(View.VISIBLE);
                    applyViewHolder.statusView.setText("已同意");
                } else if ("21".equals(applyMessageData.messageStatus)) {
                    applyViewHolder.actionsLayout.setVisibility(View.GONE);
                    applyViewHolder.statusView.setVisibility(View.VISIBLE);
                    applyViewHolder.statusView.setText("已拒绝");
                }
            }
        } else if ("2".equals(applyMessageData.messageType)) { //群申请消息
            // The verification text is shown for both group cases, before the sender check.
            applyViewHolder.verifyView.setText("验证信息：" + applyMessageData.content);
            //根据登陆ID和sourceId判断是加群申请，还是群申请回执。（1）不同ID，是加群申请，（2）相同ID，加群申请回执
            if (PreferenceUtils.getValue(context, "loginid", "").equals(applyMessageData.sourceId)) {
                //加群申请回执，显示群头像和群名称。
                Glide.with(context).load(applyMessageData.groupPortrait)
                        .dontAnimate()
                        .placeholder(
                                R.drawable.communication_default_chatroom)
                        .error(
                                R.drawable.communication_default_chatroom)
                        .into(applyViewHolder.avatarView);

                applyViewHolder.nameView.setText(applyMessageData.groupName);
                applyViewHolder.actionsLayout.setVisibility(View.GONE);
                applyViewHolder.statusView.setVisibility(View.VISIBLE);

                // The receipt text follows status: "10" request sent, "20" admin agreed, "21"
                // admin refused.
                if ("10".equals(applyMessageData.messageStatus)) {
                    applyViewHolder.extraInfoView.setText("已发出加入 " + applyMessageData.groupName + " 申请");
                    applyViewHolder.statusView.setText("等待验证");
                } else if ("20".equals(applyMessageData.messageStatus)) {
                    applyViewHolder.extraInfoView.setText("管理员已同意了你的加群申请");
                    applyViewHolder.statusView.setText("已同意");
                } else if ("21".equals(applyMessageData.messageStatus)) {
                    applyViewHolder.extraInfoView.setText("管理员已拒绝你的加群申请");
                    applyViewHolder.statusView.setText("已拒绝");
                }
            } else {
                // A different id means someone else asked to join, so the applicant's avatar and
                // name are shown.
                Glide.with(context).load(applyMessageData.portraitUri)
                        .dontAnimate()
                        .placeholder(
                                R.drawable.communication_default_avater)
                        .error(
                                R.drawable.communication_default_avater)
                        .into(applyViewHolder.avatarView);

                applyViewHolder.nameView.setText(applyMessageData.userName);

                // Pending join requests show the agree/refuse buttons, and "20" or "21" show the
                // outcome with the group name.
                if ("10".equals(applyMessageData.messageStatus)) {
                    applyViewHolder.actionsLayout.setVisibility(View.VISIBLE);
                    applyViewHolder.statusView.setVisibility(View.GONE);
                    applyViewHolder.extraInfoView.setText("请求加入 " + applyMessageData.groupName);
                } else if ("20".equals(applyMessageData.messageStatus)) {
                    applyViewHolder.actionsLayout.setVisibility(View.GONE);
                    applyViewHolder.statusView.setVisibility(View.VISIBLE);
                    applyViewHolder.statusView.setText("已同意");
                    applyViewHolder.extraInfoView.setText("已同意加入 " + applyMessageData.groupName);
                } else if ("21".equals(applyMessageData.messageStatus)) {
                    applyViewHolder.actionsLayout.setVisibility(View.GONE);
                    applyViewHolder.statusView.setVisibility(View.VISIBLE);
                    applyViewHolder.statusView.setText("已拒绝");
                    applyViewHolder.extraInfoView.setText("已拒绝加入 " + applyMessageData.groupName);
                }
            }


        }
    }


    @Override
    public int getItemCount() {
        // Needs a non-null list; an empty list shows no rows.
        return items.size();
    }


    /**
     * Agree and refuse share one onClick, so the listener tells them apart by the clicked view.
     */
    class ApplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SelectableRoundedImageView avatarView;
        public TextView nameView, extraInfoView, verifyView;
        public LinearLayout actionsLayout;
        public TextView agreeView, refuseView, statusView;

        public ApplyViewHolder(View itemView) {
            super(itemView);
            avatarView = (SelectableRoundedImageView) itemView.findViewById(R.id.srivAvater);
            nameView = (TextView) itemView.findViewById(R.id.tvUserName);
            extraInfoView = (TextView) itemView.findViewById(R.id.tvExtraInfo);
            verifyView = (TextView) itemView.findViewById(R.id.tvVerificationInfo);
            actionsLayout = (LinearLayout) itemView.findViewById(R.id.llAgreeAndRefuse);
            agreeView = (TextView) itemView.findViewById(R.id.tvAgree);
            refuseView = (TextView) itemView.findViewById(R.id.tvRefuse);
            statusView = (TextView) itemView.findViewById(R.id.tvStatus);
            agreeView.setOnClickListener(this);
            refuseView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position can be NO_POSITION while an update is pending or after removal,
            // and the check avoids indexing the list with it.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onApplyClick(v, position, items.get(position));
            }
        }
    }

    public void setOnApplyClickListener(ApplyClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the tapped view (agree or refuse), its adapter position and that row's data.
     */
    public interface ApplyClickListener {
        void onApplyClick(View v, int position, ApplyMessageData data);
    }
}
