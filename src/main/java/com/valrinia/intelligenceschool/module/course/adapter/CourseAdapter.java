/*
 * Binds a list of CourseData to course_list_item rows. onCreateViewHolder inflates a row, and
 * CourseViewHolder caches its image and three text views. onBindViewHolder fills those views from
 * the item at that position, and a tap on a row is forwarded to the registered
 * OnItemClickListener. The list is kept by reference and never copied, so the owner changes it in
 * place and calls notifyDataSetChanged to redraw the rows.
 */
package com.valrinia.intelligenceschool.module.course.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.CourseData;

import java.util.List;

/**
 * 课程列表适配器
 */
public class CourseAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the owning screen; getItemCount reads its size on every call, so it must not be
     * null.
     */
    private List<CourseData> courses;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Optional; while it is null, row taps are ignored.
     */
    private OnItemClickListener listener;

    public CourseAdapter(Context context, List<CourseData> courses) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.courses = courses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.course_list_item, parent, false);
        RecyclerView.ViewHolder holder = new CourseViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseViewHolder courseViewHolder = (CourseViewHolder) holder;
        CourseData data = courses.get(position);
        // An empty photo first clears any pending Glide request on this recycled view, so an image
        // still loading for an earlier row cannot land on top of the default picture.
        if (TextUtils.isEmpty(data.photo)) {
            Glide.clear(courseViewHolder.image);
            courseViewHolder.image.setImageResource(R.drawable.default_no_picture);
        } else if (data.photo.startsWith("http")) {
            // A photo value that already starts with "http" is loaded as given.
            Glide.with(context)
                    .load(data.photo)
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(courseViewHolder.image);
        } else {
            // Any other value is treated as a path relative to a fixed host and appended to it, so
            // "img/a.jpg" becomes that host followed by "img/a.jpg".
            Glide.with(context)
                    .load("http://www.schoolapp.example/" + data.photo)
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(courseViewHolder.image);
        }
        courseViewHolder.name.setText(data.courseName);
        // The price gets a yuan sign and a space in front, so a price of 120 shows as "¥ 120".
        courseViewHolder.price.setText("¥ " + data.price);
        // The course summary goes into the view named time.
        courseViewHolder.time.setText(data.summary);
    }

    @Override
    public int getItemCount() {
        return this.courses.size();
    }

    class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public TextView name;
        public TextView price;
        public TextView time;

        public CourseViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.ivImage);
            name = (TextView) view.findViewById(R.id.tvName);
            price = (TextView) view.findViewById(R.id.tvPrice);
            time = (TextView) view.findViewById(R.id.tvTime);
            // The whole row is clickable, and the holder itself handles the click.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's position at the moment of the tap, not at bind
            // time, so it stays right after items shift.
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
