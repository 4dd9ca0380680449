/*
 * Binds study-center schools to rows that show an advertising image and the school name, and
 * forwards row clicks to an optional listener. Image paths follow the same rule as the article
 * list: an empty value gets a default organization drawable, a value starting with "http" is
 * loaded directly, and any other value has a fixed base address put in front of it. setData swaps
 * in the new list by reference and redraws every row.
 */
package com.valrinia.intelligenceschool.module.studycenter.adapter;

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
import com.valrinia.intelligenceschool.entity.StudyCenterData;

import java.util.List;

/**
 * Description: 学习中心学校适配器
 */
public class SchoolAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Must be non-null, because getItemCount calls size on it.
     */
    private List<StudyCenterData.SchoolInfo> schools;
    private OnItemClickListener itemClickListener;

    public SchoolAdapter(Context context, List<StudyCenterData.SchoolInfo> schools) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.schools = schools;
    }

    public void setData(List<StudyCenterData.SchoolInfo> schools) {
        this.schools = schools;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.studycenter_organization_recycler_item, parent, false);
        return new SchoolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SchoolViewHolder viewHolder = (SchoolViewHolder) holder;
        StudyCenterData.SchoolInfo schoolInfo = schools.get(position);
        if (TextUtils.isEmpty(schoolInfo.adPhoto)) {
            // The recycled view's pending load is cleared before the default drawable is set, so
            // an older image cannot replace it.
            Glide.clear(viewHolder.image);
            viewHolder.image.setImageResource(R.drawable.default_image_organization);
        } else {
            // Both branches use the same placeholder and error drawables and differ only in how
            // the final address is built.
            if (schoolInfo.adPhoto.startsWith("http")) {
                Glide
                        .with(context)
                        .load(schoolInfo.adPhoto)
                        .placeholder(R.drawable.default_image_organization)
                        .error(R.drawable.default_error_image_organization)
                        .into(viewHolder.image);
            } else {
                Glide
                        .with(context)
                        .load("http://www.campus.example/" + schoolInfo.adPhoto)
                        .placeholder(R.drawable.default_image_organization)
                        .error(R.drawable.default_error_image_organization)
                        .into(viewHolder.image);
            }
        }

        // The name is set on every bind, so recycled rows never show the previous school.
        viewHolder.name.setText(schoolInfo.schoolName);
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    class SchoolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView name;

        public SchoolViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.ivImage);
            name = (TextView) itemView.findViewById(R.id.tvName);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Here the row's itemView is passed to the listener; it is the same view the click
                // listener is attached to.
                itemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
