/*
 * Builds homework list rows whose content depends on the logged-in user's type from UserSession.
 * For type 200, rows show the publisher's name, an unread red dot and a submission icon. For type
 * 300, rows show the class name and read and checked counters out of the total. Each bind first
 * runs updateItemStatus to set which status views are visible, then fills the text, thumbnail and
 * icons. That order matters because the red-dot step for type 200 overrides the visibility set
 * earlier. Only taps on the content area reach the optional listener.
 */
package com.valrinia.intelligenceschool.module.homework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.HomeWork;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.session.UserSession;

import java.util.List;

public class HomeWorkAdapter extends RecyclerView.Adapter{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held as given. setHomeWorks swaps the reference and redraws all rows.
     */
    private List<HomeWork> homeWorks;
    private OnItemClickListener listener;

    public HomeWorkAdapter(Context context, List<HomeWork> homeWorks) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.homeWorks = homeWorks;
    }

    public void setHomeWorks(List<HomeWork> homeWorks) {
        this.homeWorks = homeWorks;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.homework_list_item, parent,false);
        return new HomeWorkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeWorkViewHolder homeWorkHolder = (HomeWorkViewHolder)holder;
        // Must run before the red-dot step below, which for type 200 replaces the VISIBLE set here
        // with the read state.
        updateItemStatus(homeWorkHolder, position);
        HomeWork homeWork = homeWorks.get(position);
        homeWorkHolder.timeView.setText(homeWork.createTime);
        // A null user, or a type other than 200 or 300, leaves nameView with the text it had from
        // the layout or from an earlier item.
        LoginUser loginUser = UserSession.getInstance().getLoginUser();
        if (loginUser != null) {
            if (loginUser.userType == 200) {
                homeWorkHolder.nameView.setText(homeWork.publishUserName);
            } else if(loginUser.userType == 300) {
                homeWorkHolder.nameView.setText(homeWork.gradeClassName);
            }

        }
        homeWorkHolder.titleView.setText(homeWork.title);
        homeWorkHolder.summaryView.setText(homeWork.summary);

        // Only null hides the thumbnail. Any other value, including an empty string, is handed to
        // Glide.
        if (homeWork.thumbPhoto == null) {
            homeWorkHolder.thumbView.setVisibility(View.GONE);
        } else {
            // The placeholder shows while loading, and the error drawable replaces it if the load
            // fails. Visibility is set back to VISIBLE because a recycled row may have been hidden
            // by a null thumbnail.
            Glide.with(context).load(homeWork.thumbPhoto)
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(homeWorkHolder.thumbView);
            homeWorkHolder.thumbView.setVisibility(View.VISIBLE);
        }
        // A readFlag of "1" hides the dot with INVISIBLE, which keeps its space so the row layout
        // does not shift. Any other value, null included, shows the dot.
        if (UserSession.getInstance().getLoginUser().userType == 200) {
            if ("1".equals(homeWork.readFlag)) {
                homeWorkHolder.redDotView.setVisibility(View.INVISIBLE);
            } else {
                homeWorkHolder.redDotView.setVisibility(View.VISIBLE);
            }
        }

        // The icon is set for every user type, though updateItemStatus leaves it visible only for
        // type 200.
        if ("1".equals(homeWork.checkFlag)) {
            homeWorkHolder.commitStatusView.setImageResource(R.drawable.homework_commit);
        } else {
            homeWorkHolder.commitStatusView.setImageResource(R.drawable.homework_no_commit);
        }
    }

    @Override
    public int getItemCount() {
        return homeWorks.size();
    }

    /**
     * Sets the visibility of all four status views for type 200 or type 300 on every bind, so a
     * recycled row does not keep stale visibility. For any other user type nothing is changed.
     */
    private void updateItemStatus(HomeWorkViewHolder holder, int position) {
        // 家长
        if (UserSession.getInstance().getLoginUser().userType == 200) {
            holder.checkedView.setVisibility(View.GONE);
            holder.notCheckedView.setVisibility(View.GONE);
            holder.commitStatusView.setVisibility(View.VISIBLE);
            holder.redDotView.setVisibility(View.VISIBLE);
        }
        // 老师
        else if (UserSession.getInstance().getLoginUser().userType == 300) {
            holder.checkedView.setVisibility(View.VISIBLE);
            holder.notCheckedView.setVisibility(View.VISIBLE);
            holder.commitStatusView.setVisibility(View.GONE);
            holder.redDotView.setVisibility(View.GONE);
            // Counters render as label(read/total), for example readCount 12 and totalCount 30
            // give "已读(12/30)". The checked line uses the same total.
            holder.checkedView.setText("已读" + "(" + homeWorks.get(position).readCount + "/" + homeWorks.get(position).totalCount + ")");
            holder.notCheckedView.setText("已检查" + "(" + homeWorks.get(position).checkCount + "/" + homeWorks.get(position).totalCount + ")");
        }
    }

    class HomeWorkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView timeView;
        public TextView nameView;
        public ImageView thumbView;
        public TextView titleView;
        public TextView summaryView;
        public ImageView redDotView;
        public ImageView commitStatusView;
        public TextView checkedView;
        public TextView notCheckedView;
        public LinearLayout contentLayout;

        public HomeWorkViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView)itemView.findViewById(R.id.tvTime);
            nameView = (TextView)itemView.findViewById(R.id.tvName);
            thumbView = (ImageView)itemView.findViewById(R.id.ivImage);
            titleView = (TextView)itemView.findViewById(R.id.tvTitle);
            summaryView = (TextView)itemView.findViewById(R.id.tvContent);
            redDotView = (ImageView) itemView.findViewById(R.id.ivRedDot);
            commitStatusView = (ImageView)itemView.findViewById(R.id.ivCommitStatus);
            checkedView = (TextView)itemView.findViewById(R.id.tvChecked);
            notCheckedView = (TextView)itemView.findViewById(R.id.tvNotChecked);
            contentLayout = (LinearLayout)itemView.findViewById(R.id.llContent);
            // The listener is attached to the content layout, not the whole item view, so taps
            // elsewhere in the row are not reported.
            contentLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
