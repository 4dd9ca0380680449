/*
 * Shows a list of local images as a grid of thumbnails, each with a checkbox that mirrors the
 * item's selected flag. Selection itself is left to the SelectionListener, which receives the
 * tapped position. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.valrinia.intelligenceschool.module.media_pic.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.choose_pic.ImageItem;
import com.valrinia.intelligenceschool.module.media_pic.b.ImageLoader;

import java.util.List;

/**
 * 图片网格：缩略图和选中标记，点击图片交给 SelectionListener 处理选中
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private List<ImageItem> images;
    private SelectionListener listener;

    public ImageGridAdapter(Context context, List<ImageItem> images, SelectionListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty grid.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated once per new cell; recycled cells reuse the holder kept in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.check = (CheckBox) convertView.findViewById(R.id.cbSelect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageItem item = images.get(position);
        ImageLoader.getInstance(context).display(holder.image, item.thumbnailPath, item.sourcePath, true);
        // The checkbox only mirrors item.isSelected, and the adapter never changes that flag. For
        // the tick to change, the listener has to update the flag and refresh the grid.
        holder.check.setChecked(item.isSelected);
        // A new listener is set on every bind so that a recycled cell reports its current
        // position, not the one it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageSelected(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        public ImageView image;
        public CheckBox check;
    }

    /**
     * 图片被点击（选中或取消选中）
     */
    public interface SelectionListener {
        /**
         * Receives the tapped position within the list passed to the constructor.
         */
        void onImageSelected(int position);
    }
}
