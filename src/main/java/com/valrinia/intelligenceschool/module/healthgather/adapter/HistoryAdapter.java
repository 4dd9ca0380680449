/*
 * Binds health-check records to RecyclerView rows, showing avatar, class and student name,
 * temperature, status, time, remarks and whether photos exist. The list is used as passed in and
 * can be swapped through setRecords, which redraws every row. Each row's photo area forwards taps
 * to the registered ItemClickListener together with the row's current adapter position.
 */
package com.valrinia.intelligenceschool.module.healthgather.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.HistoryCheckRecordData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 功能：历史记录列表适配器
 */

public class HistoryAdapter extends RecyclerView.Adapter{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, and getItemCount reads its size, so it must not be null.
     */
    private List<HistoryCheckRecordData> records;

    private ItemClickListener listener;

    public HistoryAdapter(Context context,List<HistoryCheckRecordData> records){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.records = records;
    }

    public void setRecords(List<HistoryCheckRecordData> records){
        this.records = records;
        // Redraws every visible row, since there is no finer change information.
        this.notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_health_gather_history_recycler_view,viewGroup,false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        HistoryViewHolder holder = (HistoryViewHolder)viewHolder;

        HistoryCheckRecordData data = records.get(i);
        // A null entry leaves a recycled holder showing whatever it was last bound to.
        if(data != null){
            // The default avatar shows while the image loads and again if loading fails;
            // dontAnimate turns off the fade-in.
            Glide.with(context)
                    .load(data.headPhoto)
                    .dontAnimate()
                    .placeholder(R.drawable.default_avater)
                    .error(R.drawable.default_avater)
                    .into(holder.avatar);

            // Grade and class names are joined with no separator.
            holder.className.setText(data.gradeName + data.className);
            holder.studentName.setText(data.userName);

            // The value arrives as a string and is parsed here; text that is not a number makes
            // parseFloat throw. The float is printed in its own format, so "37" is shown as
            // "37.0°".
            float temperature = Float.parseFloat(data.celsius);
            holder.temperature.setText(temperature +"°");
            // Red outside the range 36.4 to 37.0 and green inside it, with both ends counted as
            // normal: 37.1 and 36.3 are red, 37.0 is green.
            if(temperature >37.0f || temperature<36.4){
                holder.temperature.setTextColor(ContextCompat.getColor(context,R.color.text_red));
            }else{
                holder.temperature.setTextColor(ContextCompat.getColor(context,R.color.text_green));
            }

            // Only the exact string "0" counts as abnormal. Any other value, null included, shows
            // the normal label.
            if("0".equals(data.status)){ //异常情况
                holder.statusLabel.setText("症状:  ");
                holder.status.setTextColor(ContextCompat.getColor(context,R.color.text_red));
                holder.status.setText(data.diseaseName);
            }else{
                holder.statusLabel.setText("状态:  ");
                holder.status.setTextColor(ContextCompat.getColor(context,R.color.text_black));
                holder.status.setText("正常");
            }
            holder.time.setText(data.createTime);

            // TextUtils.isEmpty treats null and "" alike, so either one hides the remarks row.
            if(TextUtils.isEmpty(data.description)){
                holder.remarks.setVisibility(View.GONE);
            }else {
                holder.remarks.setVisibility(View.VISIBLE);
                holder.remarks.setText("备注: "+data.description);
            }

            // Only whether photos exist is shown here; the images are not loaded into this
            // container.
            if(data.imageList != null && data.imageList.size() >0){
                holder.photoContent.setVisibility(View.VISIBLE);
            }else {
                holder.photoContent.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }
    /**
     * Callback for taps on a row's photo area.
     */
    public interface ItemClickListener{
        void onItemClick(View view,int position);
    }


    class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //头像
        public CircleImageView avatar;

        //所在班级
        public TextView className;
        //学生名字
        public TextView studentName;
        //体温
        public TextView temperature;

        //症状/状态
        public TextView statusLabel;
        public TextView status;

        //时间
        public TextView time;

        //备注
        public TextView remarks;

        //查看拍照
        public RelativeLayout photoLayout;
        public TextView photoLabel;
        public LinearLayout photoContent;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.civAvater);
            this.className = itemView.findViewById(R.id.tvClassName);
            this.studentName = itemView.findViewById(R.id.tvStudentName);
            this.temperature = itemView.findViewById(R.id.tvTemperature);
            this.statusLabel = itemView.findViewById(R.id.tvStatusLabel);
            this.status = itemView.findViewById(R.id.tvStatus);
            this.time = itemView.findViewById(R.id.tvTime);
            this.remarks = itemView.findViewById(R.id.tvRemarks);
            this.photoLayout = itemView.findViewById(R.id.rlPhoto);
            this.photoLabel = itemView.findViewById(R.id.tvPhoto);
            this.photoContent = itemView.findViewById(R.id.llPhotoContent);

            // Only the photo area is clickable, not the whole row.
            photoLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it matches the row's current place.
            // NO_POSITION, which appears while a removed row is still on screen, is ignored.
            if(listener != null && getAdapterPosition() !=RecyclerView.NO_POSITION){
                listener.onItemClick(view,getAdapterPosition());
            }

        }
    }
}
