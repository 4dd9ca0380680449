/*
 * Fills one day's photo grid with one cell per Photo. Each cell shows the fixed photo drawable as
 * its background, so the cell count follows the list size but no Photo fields are read when
 * binding.
 */
package com.valrinia.intelligenceschool.module.class_album.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.classalbum.Photo;

import java.util.List;

/**
 * 相册部分的每张照片的adapter
 */
public class PhotoListAdapter extends RecyclerView.Adapter{

    public List<Photo> photos;
    private final com.d.a.a_2 imageLoader;

    public PhotoListAdapter(List<Photo> photos,Context context) {
        this.photos = photos;
        imageLoader=new com.d.a.a_2(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the grid does not supply layout parameters for the
        // item's root.
        View view = View.inflate(parent.getContext(), R.layout.class_album_recycler_child_item, null);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder photoViewHolder=(PhotoViewHolder)holder;
        /**
         * 设置背景
         */
        photoViewHolder.image.setBackgroundResource(R.drawable.photo);
    }

    @Override
    public int getItemCount() {
        // Five photos in the list give five cells.
        return photos.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder{

        public ImageView image;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
