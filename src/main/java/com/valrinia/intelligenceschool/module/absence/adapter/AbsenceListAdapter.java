/*
 * Binds a list of AbsenceData records to RecyclerView rows, one inflated absence_recycler_item
 * layout per record. onCreateViewHolder inflates a row and its holder looks up the child views
 * once. onBindViewHolder then fills those views from the record at that position, turning the
 * string codes for type and status into text and icons. The list is shared with the caller by
 * reference, and setAbsences swaps it and redraws. Row clicks go from the holder to the listener
 * given to setListener, together with the row's current adapter position.
 */
package com.valrinia.intelligenceschool.module.absence.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.AbsenceData;
import com.valrinia.intelligenceschool.util.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AbsenceListAdapter extends RecyclerView.Adapter {

  private AbsenceItemClickListener listener;
  private Context context;
  private LayoutInflater inflater;
  /**
   * Kept by reference, not copied, so changes the caller makes to this same list appear after any
   * notify call on the adapter.
   */
  private List<AbsenceData> absences; //请假列表

  public AbsenceListAdapter(Context context, List<AbsenceData> absences){
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.absences = absences;
  }

  /**
   * 更新数据
   * @param absences
   */
  public void setAbsences(List<AbsenceData> absences){
    this.absences = absences;
    // Redraws every row, since the whole list may have been replaced and no per-item change is
    // known.
    this.notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.absence_recycler_item, parent, false);
    AbsenceViewHolder viewHolder = new AbsenceViewHolder(view);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    AbsenceViewHolder viewHolder = (AbsenceViewHolder) holder;
    AbsenceData data = absences.get(position);
    //设置隐藏或显示分割条
    if(position == 0){
        viewHolder.grayContent.setVisibility(View.VISIBLE);
    }else{
      // The explicit GONE matters because holders are recycled: a holder that once showed row 0
      // would otherwise keep its gray divider when rebound to a later row.
      viewHolder.grayContent.setVisibility(View.GONE);
    }

    viewHolder.pushTime.setText("创建于" + data.createTime);
    // Glide shows default_avater while the photo loads and again if loading fails; dontAnimate
    // turns off the fade-in, so a recycled avatar is replaced at once.
    Glide.with(context).load(data.studentPhoto).dontAnimate().placeholder(R.drawable.default_avater).error(R.drawable.default_avater).into(viewHolder.avatar);
    viewHolder.name.setText(data.studentNickName);

    // Type code "1" maps to absence_type_thing, "2" to absence_type_sick and "3" to
    // absence_type_else; a null or other code leaves the TextView's text as it was.
    if(data.type != null){
      if("1".equals(data.type)){
        viewHolder.type.setText(R.string.absence_type_thing);
      }else if("2".equals(data.type)){
        viewHolder.type.setText(R.string.absence_type_sick);
      }else if("3".equals(data.type)){
        viewHolder.type.setText(R.string.absence_type_else);
      }
    }

    // Only the date range sits inside the font tag, so Html.fromHtml colors just that part. Each
    // end is passed through DateUtils.formatDate, and the two results are joined with a dash.
    String absenceTimeText = "请假时间 : " + "<font color='#63B225'>" + DateUtils.formatDate(data.beginTime)
        + "—" + DateUtils.formatDate(data.endTime) + "</font>";
    viewHolder.absenceTime.setText(Html.fromHtml(absenceTimeText));

    viewHolder.reason.setText("请假原因 : " + data.absenceNote);

    if(data.status != null){
      //根据条目中的请假状态进行相应的请假图标设置
      if("0".equals(data.status) || "1".equals(data.status)){
        // Codes "0" and "1" share the approving icon, then "2" agree, "3" refuse, "4" revoked and
        // "5" expired; null or any other code leaves the previous icon.
        viewHolder.statusIcon.setImageResource(R.drawable.absence_status_approvaling);
      }else if("2".equals(data.status)){
        viewHolder.statusIcon.setImageResource(R.drawable.absence_status_agree);
      }else if("3".equals(data.status)){
        viewHolder.statusIcon.setImageResource(R.drawable.absence_status_refuse);
      }else if("4".equals(data.status)){
        viewHolder.statusIcon.setImageResource(R.drawable.absence_status_revoked);
      }else if("5".equals(data.status)){
        viewHolder.statusIcon.setImageResource(R.drawable.absence_status_expired);
      }
    }
  }



  @Override
  public int getItemCount() {
    return absences.size();
  }

  public void setListener(AbsenceItemClickListener listener) {
    this.listener = listener;
  }

  public interface AbsenceItemClickListener {
    void onItemClick(View view, int position);
  }

  /**
   * Created once per inflated row, so the findViewById lookups are not repeated when a row is
   * rebound; the whole row is its click target.
   */
  class AbsenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View grayContent;
    public TextView pushTime;
    public CircleImageView avatar;
    public TextView name;
    public TextView type;
    public TextView absenceTime;
    public TextView reason;
    public ImageView statusIcon;
    public AbsenceViewHolder(View itemView) {
      super(itemView);
      grayContent = itemView.findViewById(R.id.viewGrayContent);
      pushTime = (TextView) itemView.findViewById(R.id.tvPushTime);
      avatar = (CircleImageView) itemView.findViewById(R.id.civAvater);
      name = (TextView) itemView.findViewById(R.id.tvName);
      type = (TextView) itemView.findViewById(R.id.tvType);
      absenceTime = (TextView) itemView.findViewById(R.id.tvAbsenceTime);
      reason = (TextView) itemView.findViewById(R.id.tvReason);
      statusIcon = (ImageView) itemView.findViewById(R.id.ivStatus);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (listener != null) {
        // The position is read at click time, so it follows later inserts or removals;
        // RecyclerView reports NO_POSITION (-1) while the holder is detached from the data.
        listener.onItemClick(v, getAdapterPosition());
      }
    }

  }
}
