/*
 * Shows a list of VideoData as rows from videolist_recyclerview_item, putting each item's position
 * field into the name text. The list passed to the constructor or to setData is held by reference,
 * and setData redraws every row. Each view holder sets itself as its row's click handler and
 * forwards clicks to the optional listener with the row's adapter position at click time.
 */
package com.valrinia.intelligenceschool.module.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.VideoData;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Must not be null, since getItemCount and onBindViewHolder read it without a check.
     */
    private List<VideoData> videoDatas;

    public VideoListAdapter(Context context, List<VideoData> videoDatas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.videoDatas = videoDatas;
    }

    public void setData(List<VideoData> videoDatas) {
        this.videoDatas = videoDatas;
        // A full redraw; no difference against the previous list is worked out.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.videolist_recyclerview_item, parent, false);
        VideoListViewHolder viewHolder = new VideoListViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast is safe as long as onCreateViewHolder creates only VideoListViewHolder.
        VideoListViewHolder viewHolder = (VideoListViewHolder) holder;

        VideoData videoData = videoDatas.get(position);

        viewHolder.tvName.setText(videoData.position);

    }

    @Override
    public int getItemCount() {
        return videoDatas.size();
    }

    //=================================================================================
    // onItemClick
    private VideoListItemOnClickListener itemOnClickListener;

    public interface VideoListItemOnClickListener {
        /**
         * position can be RecyclerView.NO_POSITION while the row is being removed, so check it
         * before indexing the list.
         */
        void click(View view, int position);
    }

    public void setVideoItemOnClickListener(VideoListItemOnClickListener onClickListener) {
        itemOnClickListener = onClickListener;
    }

    class VideoListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView ivImage;
        public TextView tvName;

        public VideoListViewHolder(View itemView) {
            super(itemView);

            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
            tvName = (TextView) itemView.findViewById(R.id.tvName);

            // One handler per holder, kept across rebinds; the position is read on each click.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until setVideoItemOnClickListener has been called.
            if (itemOnClickListener != null) {
                itemOnClickListener.click(v, getAdapterPosition());
            }
        }
    }
}
