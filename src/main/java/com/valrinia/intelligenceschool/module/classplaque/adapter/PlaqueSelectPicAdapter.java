/*
 * Shows a fixed grid of nine picture slots. Each bind hides the content image and the add icon and
 * shows the add layout, so every slot looks the same. The adapter has no data source, and the
 * position is not used.
 */
package com.valrinia.intelligenceschool.module.classplaque.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.widget.rongyun.SelectableRoundedImageView;

public class PlaqueSelectPicAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    public PlaqueSelectPicAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.item_class_plaque_select_pic_previewer_selecter, parent, false);
        return new PicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PicViewHolder picViewHolder = (PicViewHolder) holder;
        // All three visibilities are set on every bind, so a recycled holder ends up looking the
        // same as a new one.
        picViewHolder.contentImage.setVisibility(View.GONE);
        picViewHolder.addIcon.setVisibility(View.GONE);
        picViewHolder.addLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at nine, whatever data exists elsewhere.
        return 9;
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        public SelectableRoundedImageView contentImage;
        public ImageView addIcon;
        public RelativeLayout addLayout;

        public PicViewHolder(View view) {
            super(view);
            contentImage = (SelectableRoundedImageView) view.findViewById(R.id.iv_content);
            addLayout = (RelativeLayout) view.findViewById(R.id.rlAdd);
            addIcon = (ImageView) view.findViewById(R.id.ivAdd);
        }
    }

}
