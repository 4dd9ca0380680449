/*
 * Lists courses with the same row layout as the paying list: photo, name, summary and a
 * yuan-prefixed price, with the pay button hidden. A tap on a row reports its adapter position to
 * an optional ItemClickListener. setCourses swaps the backing list and rebinds all rows, and the
 * list is shared by reference with the caller.
 */
package com.valrinia.intelligenceschool.module.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
 * 未支付课程的适配器
 */

public class UnpaidCourseAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private ItemClickListener itemClickListener;

    private List<CourseData> courses;

    public UnpaidCourseAdapter(Context context, List<CourseData> courses) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.courses = courses;
    }

    public void setCourses(List<CourseData> array) {
        courses = array;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.unpay_course_list_item, parent, false);
        CourseViewHolder holder = new CourseViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseViewHolder courseHolder = (CourseViewHolder) holder;
        CourseData course = courses.get(position);

        // The photo value goes to Glide as given, with no empty check and no base-URL prefix, so
        // it must already be a loadable model such as a full URL. The placeholder shows while it
        // loads and the error drawable shows on failure.
        Glide
                .with(context)
                .load(course.photo)
                .placeholder(R.drawable.default_image_homework)
                .error(R.drawable.default_error_image_homework)
                .into(courseHolder.image);
        courseHolder.name.setText(course.courseName);
        courseHolder.location.setText(course.summary);
        // Concatenation gives text such as "¥ 25" for a price of 25.
        courseHolder.price.setText("¥ " + course.price);
        // The layout's pay button is hidden on every bind and gets no listener in this adapter.
        courseHolder.payButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView name;
        public TextView location;
        public TextView price;
        public TextView payButton;

        public CourseViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImage);
            name = view.findViewById(R.id.tvName);
            location = view.findViewById(R.id.tvLoc);
            price = view.findViewById(R.id.tvPrice);

            payButton = view.findViewById(R.id.tvPay);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored when no listener was set. The position may be
            // RecyclerView.NO_POSITION (-1) while a row is being removed.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface ItemClickListener {
        public void onItemClick(View view, int position);
    }
}
