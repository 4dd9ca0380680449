/*
 * Binds a list of image folders to rows showing a cover, the folder name and its image count,
 * reusing row views through a ViewHolder kept in the view tag. The adapter keeps the list it was
 * given by reference, so changes to that list appear after notifyDataSetChanged.
 */
package com.valrinia.intelligenceschool.module.media_pic.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.choose_pic.ImageBucket;
import com.valrinia.intelligenceschool.entity.choose_pic.ImageItem;
import com.valrinia.intelligenceschool.module.media_pic.b.ImageLoader;

import java.util.List;

/**
 * 相册（文件夹）列表：封面、名称、图片数
 */
public class ImageBucketAdapter extends BaseAdapter {

    private Context context;
    private List<ImageBucket> buckets;

    public ImageBucketAdapter(Context context, List<ImageBucket> buckets) {
        this.context = context;
        this.buckets = buckets;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty instead of failing.
        return buckets == null ? 0 : buckets.size();
    }

    @Override
    public Object getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and keep their child views in a ViewHolder tag; recycled rows
        // read that holder back instead of looking the views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_bucket, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.name = (TextView) convertView.findViewById(R.id.tvBucketName);
            holder.count = (TextView) convertView.findViewById(R.id.tvCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageBucket bucket = buckets.get(position);
        holder.name.setText(bucket.bucketName);
        // The count text is the number followed by the unit; for example, 12 gives "12张".
        holder.count.setText(bucket.count + "张");
        // 第一张图片作为封面
        if (bucket.imageList != null && bucket.imageList.size() > 0) {
            ImageItem cover = bucket.imageList.get(0);
            ImageLoader.getInstance(context).display(holder.cover, cover.thumbnailPath, cover.sourcePath, true);
        } else {
            // The fallback must be set so that a recycled row does not keep the previous folder's
            // cover.
            holder.cover.setImageResource(R.drawable.default_no_picture);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView cover;
        public TextView name;
        public TextView count;
    }
}
