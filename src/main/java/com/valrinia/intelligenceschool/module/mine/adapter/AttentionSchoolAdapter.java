/*
 * Lists the schools the user follows, each row showing the ad photo, name, summary and address,
 * plus a delete icon that appears only while delete mode is on. Delete mode is adapter-wide state:
 * setDeleteMode flips it and rebinds every row, and onBindViewHolder reads it to show or hide each
 * row's icon. Row taps, long presses and icon taps all pass through one SchoolViewHolder. It
 * routes them to the three methods of SchoolClickListener by the id of the view that was clicked.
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
import com.valrinia.intelligenceschool.entity.SchoolInfoData;

import java.util.List;

/**
 * 显示个人关注的学校的适配器
 */

public class AttentionSchoolAdapter extends RecyclerView.Adapter {

    private SchoolClickListener itemClickListener;

    private LayoutInflater inflater;
    private Context context;
    private List<SchoolInfoData> schools;
    /**
     * Starts false, so rows are first drawn without the delete icon.
     */
    private boolean deleteMode = false;

    public AttentionSchoolAdapter(Context context, List<SchoolInfoData> schools) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.schools = schools;
    }

    /**
     * notifyDataSetChanged is needed because the icon's visibility is applied only in
     * onBindViewHolder. Without it, rows already on screen keep their old state.
     */
    public void setDeleteMode(boolean mode) {
        deleteMode = mode;
        notifyDataSetChanged();
    }

    public boolean getDeleteMode() {
        return deleteMode;
    }

    /**
     * Every callback gets the adapter position. onDeleteClick gets no view because only the delete
     * icon triggers it.
     */
    public interface SchoolClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);

        public void onDeleteClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.attention_school_recycler_item, parent, false);
        SchoolViewHolder holder = new SchoolViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SchoolViewHolder schoolHolder = (SchoolViewHolder) holder;
        SchoolInfoData school = schools.get(position);

        // Uses the same three photo cases as the other lists. An empty value clears Glide's
        // pending load for the recycled view and shows the organization default. A value with an
        // "http" prefix is loaded directly, and any other value is appended to the fixed base URL.
        if (TextUtils.isEmpty(school.adPhoto)) {
            Glide.clear(schoolHolder.image);
            schoolHolder.image.setImageResource(R.drawable.default_image_organization);
        } else if (school.adPhoto.startsWith("http")) {
            Glide
                    .with(context)
                    .load(school.adPhoto)
                    .placeholder(R.drawable.default_image_organization)
                    .error(R.drawable.default_error_image_organization)
                    .into(schoolHolder.image);
        } else {
            Glide
                    .with(context)
                    .load("http://www.school-images.example/" + school.adPhoto)
                    .placeholder(R.drawable.default_image_organization)
                    .error(R.drawable.default_error_image_organization)
                    .into(schoolHolder.image);
        }
        schoolHolder.title.setText(school.schoolName);
        schoolHolder.organization.setText(school.summary);
        schoolHolder.address.setText(school.address);

        // Uses GONE rather than INVISIBLE so the icon takes no space when delete mode is off.
        schoolHolder.deleteButton.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    public void setOnItemClickListener(SchoolClickListener listener) {
        itemClickListener = listener;
    }

    class SchoolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView image;
        public TextView title;
        public TextView organization;
        public TextView address;

        public ImageView deleteButton;

        public SchoolViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImage);
            title = view.findViewById(R.id.tvTitle);
            organization = view.findViewById(R.id.tvOrganization);
            address = view.findViewById(R.id.tvLoc);

            deleteButton = view.findViewById(R.id.ivDelete);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            // The icon shares this holder as its click listener; onClick tells the two sources
            // apart by view id.
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // Both the row view and the icon call onClick, so checking for R.id.ivDelete keeps
                // a delete tap from being reported as an item tap.
                if (view.getId() == R.id.ivDelete) {
                    itemClickListener.onDeleteClick(getAdapterPosition());
                } else {
                    itemClickListener.onItemClick(view, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(view, getAdapterPosition());
            }
            // Returning false leaves the long press unconsumed, so lifting the finger afterwards
            // can still deliver a normal click and, with it, onItemClick.
            return false;
        }
    }
}
