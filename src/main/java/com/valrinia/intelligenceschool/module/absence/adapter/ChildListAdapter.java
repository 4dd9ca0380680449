/*
 * Binds LoginUser records to rows of the absence_child_list_recycler_item layout, and binding sets
 * only each row's name from nickName. The holder looks up its views once when it is created and
 * handles the row's clicks itself. It passes the clicked view and current adapter position to the
 * listener from setListener; without a listener the click does nothing.
 */
package com.valrinia.intelligenceschool.module.absence.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.LoginUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChildListAdapter extends RecyclerView.Adapter{

  private ChildItemClickListener listener;
  private Context context;
  private LayoutInflater inflater;
  /**
   * Kept by reference; getItemCount and binding always read the list's current contents.
   */
  private List<LoginUser> children;

  public ChildListAdapter(Context context, List<LoginUser> children){
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.children = children;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.absence_child_list_recycler_item, parent, false);
    ChildViewHolder viewHolder = new ChildViewHolder(view);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ChildViewHolder viewHolder = (ChildViewHolder) holder;
    // Indexed directly by the RecyclerView position, so the count from getItemCount must match
    // this list.
    LoginUser data = children.get(position);
    viewHolder.name.setText(data.nickName);
  }



  @Override
  public int getItemCount() {
    return children.size();
  }

  public void setListener(ChildItemClickListener listener) {
    this.listener = listener;
  }

  public interface ChildItemClickListener {
    void onItemClick(View view, int position);
  }

  class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public CircleImageView avatar;
    public TextView name;
    /**
     * One lookup per inflated row; rebinding reuses these references.
     */
    public ChildViewHolder(View itemView) {
      super(itemView);
      avatar = (CircleImageView) itemView.findViewById(R.id.civChildAvater);
      name = (TextView) itemView.findViewById(R.id.tvChildName);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (listener != null) {
        // getAdapterPosition is read when the click happens, so it reflects the list after any
        // later change.
        listener.onItemClick(v, getAdapterPosition());
      }
    }

  }
}
