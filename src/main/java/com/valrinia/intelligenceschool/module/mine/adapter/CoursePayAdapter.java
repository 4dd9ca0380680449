/*
 * Shows courses as rows with a photo, name, summary and a price prefixed by the yuan sign, and
 * reports row taps to an optional PayCourseClickListener. The list is held by reference, and
 * setCourses swaps it and redraws all rows. The row layout has a pay button that onBindViewHolder
 * hides on each bind. Its own listener, set once per holder, only shows a short toast.
 */
package com.valrinia.intelligenceschool.module.mine.adapter;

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
import com.valrinia.intelligenceschool.widget.ToastHelper;

import java.util.List;

/**
 * 待支付的课程列表的适配器
 */

public class CoursePayAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    private PayCourseClickListener itemClickListener;

    private List<CourseData> courses;

    public CoursePayAdapter(Context context, List<CourseData> courses) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.courses = courses;
    }

    /**
     * Swaps in a new list and rebinds all visible rows through notifyDataSetChanged. Callers that
     * change the old list in place must notify the adapter themselves.
     */
    public void setCourses(List<CourseData> array) {
        this.courses = array;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.unpay_course_list_item, parent, false);
        PayCourseViewHolder holder = new PayCourseViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PayCourseViewHolder courseHolder = (PayCourseViewHolder) holder;
        CourseData course = courses.get(position);

        // An empty or null photo clears any pending Glide request on the recycled view and shows
        // the homework default, so an earlier row's image cannot overwrite it.
        if (TextUtils.isEmpty(course.photo)) {
            Glide.clear(((PayCourseViewHolder) holder).image);
            ((PayCourseViewHolder) holder).image.setImageResource(R.drawable.default_image_homework);
        } else if (course.photo.startsWith("http")) {
            // A value starting with "http" is used as a full URL. The placeholder shows while it
            // loads and the error drawable shows if the load fails.
            Glide
                    .with(context)
                    .load(course.photo)
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(((PayCourseViewHolder) holder).image);
        } else {
            // Any other non-empty value is taken as a relative path and appended to the fixed base
            // URL.
            Glide
                    .with(context)
                    .load("http://www.school-images.example/" + course.photo)
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(((PayCourseViewHolder) holder).image);
        }
        courseHolder.name.setText(course.courseName);
        courseHolder.location.setText(course.summary);
        // Builds the text by string concatenation, so a price of 99 shows as "¥ 99".
        courseHolder.price.setText("¥ " + course.price);
        // Hidden on every bind, so a recycled row never keeps the button visible.
        courseHolder.payButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public void setOnItemClickListener(PayCourseClickListener listener) {
        itemClickListener = listener;
    }

    public interface PayCourseClickListener {
        public void onItemClick(View view, int position);
    }

    class PayCourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView name;
        public TextView location;
        public TextView price;
        public TextView payButton;

        public PayCourseViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImage);
            name = view.findViewById(R.id.tvName);
            location = view.findViewById(R.id.tvLoc);
            price = view.findViewById(R.id.tvPrice);

            payButton = view.findViewById(R.id.tvPay);

            view.setOnClickListener(this);

            // Registered once in the holder rather than in onBindViewHolder, so rebinding does not
            // create a new listener for each row.
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastHelper.showShortToast("调动付款页面");
                }
            });
        }

        @Override
        public void onClick(View view) {
            // The listener is optional. The position may be RecyclerView.NO_POSITION (-1) for a
            // row removed before layout finished.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
