/*
 * Lists the people attached to a homework detail. Each row shows an avatar loaded with Glide, a
 * user name, and a status label whose text and color depend on whether checkFlag is "1". The list
 * given to the constructor or to setCheckInfos is held directly and read on every bind, so it must
 * stay non-null.
 */
package com.valrinia.intelligenceschool.module.homework.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.HomeWorkDetailData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CheckInfoAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Entries must be non-null, because onBindViewHolder reads their fields without a check.
     */
    private ArrayList<HomeWorkDetailData.CheckInfo> checkInfos;

    public CheckInfoAdapter(Context context, ArrayList<HomeWorkDetailData.CheckInfo> checkInfos) {
        this.context = context;
        this.checkInfos = checkInfos;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCheckInfos(ArrayList<HomeWorkDetailData.CheckInfo> checkInfos) {
        this.checkInfos = checkInfos;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_ attributes on the XML root are not applied.
        // RecyclerView gives the view default layout params when it attaches it.
        View view = View.inflate(parent.getContext(), R.layout.homework_detail_list_item, null);
        return new CheckInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckInfoViewHolder checkInfoViewHolder = (CheckInfoViewHolder)holder;
        HomeWorkDetailData.CheckInfo checkInfo = checkInfos.get(position);
        // With an empty photo path any earlier load is replaced and the default avatar is shown.
        if (!TextUtils.isEmpty(checkInfo.headPhoto)) {
            Glide.with(context).load(checkInfo.headPhoto).into(checkInfoViewHolder.avatarView);
        } else {
            Glide.with(context).load((String) null).placeholder(R.drawable.default_avater).into(checkInfoViewHolder.avatarView);
        }
        checkInfoViewHolder.nameView.setText(checkInfo.userName);
        // The literal "1" is the receiver of equals, so a null checkFlag takes the else branch and
        // shows as unconfirmed instead of throwing. Both branches set text and color, so a
        // recycled row never keeps the previous item's color.
        if ("1".equals(checkInfo.checkFlag)) {
            checkInfoViewHolder.statusView.setText(R.string.text_confirm);
            checkInfoViewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray_light));
        } else {
            checkInfoViewHolder.statusView.setText(R.string.text_unconfirm);
            checkInfoViewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.text_green));
        }
    }

    @Override
    public int getItemCount() {
        return checkInfos.size();
    }

    /**
     * Only caches the three views and adds no click handling, so rows of this list do nothing when
     * tapped through this adapter.
     */
    class CheckInfoViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView statusView;

        public CheckInfoViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView)itemView.findViewById(R.id.civAvater);
            nameView = (TextView)itemView.findViewById(R.id.tvName);
            statusView = (TextView)itemView.findViewById(R.id.tvStatus);
        }
    }
}
