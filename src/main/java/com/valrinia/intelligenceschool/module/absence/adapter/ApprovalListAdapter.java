/*
 * Binds LoginUser records to rows of the absence_approval_list_recycler_item layout, showing each
 * user's head photo, nick name and school name. The holder looks up the row views once when it is
 * created, and onBindViewHolder fills them by position. A row click is passed, with its current
 * adapter position, to the listener set through setListener, if there is one. The list is kept by
 * reference and has no setter here, so any change must be made to that same list and followed by a
 * notify call.
 */
package com.valrinia.intelligenceschool.module.absence.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.LoginUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ApprovalListAdapter extends RecyclerView.Adapter{

  private ApprovalItemClickListener listener;
  private Context context;
  private LayoutInflater inflater;
  private List<LoginUser> users;

  public ApprovalListAdapter(Context context, List<LoginUser> users){
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.users = users;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.absence_approval_list_recycler_item, parent, false);
    ApprovalViewHolder viewHolder = new ApprovalViewHolder(view);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ApprovalViewHolder viewHolder = (ApprovalViewHolder) holder;
    LoginUser data = users.get(position);

    // Only the first row shows the gray divider; the else branch resets recycled holders.
    if(position==0){
      viewHolder.grayContent.setVisibility(View.VISIBLE);
    }else{
      viewHolder.grayContent.setVisibility(View.GONE);
    }

    // The default avatar stands in while the head photo loads and when loading fails.
    Glide.with(context).load(data.headPhoto).dontAnimate().placeholder(R.drawable.default_avater).error(R.drawable.default_avater).into(viewHolder.avatar);
    viewHolder.name.setText(data.nickName);
    viewHolder.school.setText(data.schoolName);
  }



  @Override
  public int getItemCount() {
    return users.size();
  }

  public void setListener(ApprovalItemClickListener listener) {
    this.listener = listener;
  }

  public interface ApprovalItemClickListener {
    void onItemClick(View view, int position);
  }

  /**
   * Looks up the avatar, name and school views once per row and registers itself as the click
   * handler for the whole row.
   */
  class ApprovalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View grayContent;
    public CircleImageView avatar;
    public TextView name;
    public TextView school;
    public ApprovalViewHolder(View itemView) {
      super(itemView);
      grayContent = itemView.findViewById(R.id.viewGrayContent);
      avatar = (CircleImageView) itemView.findViewById(R.id.civApprovalAvater);
      name = (TextView) itemView.findViewById(R.id.tvApprovalName);
      school = (TextView) itemView.findViewById(R.id.tvApprovalSchool);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (listener != null) {
        // The position comes from getAdapterPosition at click time, so it matches the current list
        // rather than the list at bind time.
        listener.onItemClick(v, getAdapterPosition());
      }
    }

  }
}
