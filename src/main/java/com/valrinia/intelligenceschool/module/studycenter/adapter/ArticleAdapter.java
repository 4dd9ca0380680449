/*
 * Binds study-center articles to rows that show a title, an image, a date and a read count, and
 * forwards row clicks to an optional listener. An empty photo value gets a fixed no-picture
 * drawable. A value that starts with "http" is loaded as it is, and any other value has a fixed
 * base address put in front of it. The creation time is cut down to the text before its first
 * space.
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
 * Description: 学习中心文章适配器
 */

public class ArticleAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference from the constructor or setData, and it must be non-null because
     * getItemCount calls size on it.
     */
    private List<StudyCenterData.ArticleData> articles;
    private OnItemClickListener itemClickListener;

    public ArticleAdapter(Context context, List<StudyCenterData.ArticleData> articles) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.articles = articles;
    }

    public void setData(List<StudyCenterData.ArticleData> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.studycenter_artical_conten_item, parent, false);
        ArticleViewHolder articleViewHolder = new ArticleViewHolder(view);
        return articleViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
        StudyCenterData.ArticleData articleData = articles.get(position);

        // Every row shows the divider and hides the other line view, whatever state the recycled
        // row was in.
        articleViewHolder.divider.setVisibility(View.VISIBLE);
        articleViewHolder.lineView.setVisibility(View.GONE);
        articleViewHolder.title.setText(articleData.title);
        if (TextUtils.isEmpty(articleData.photo)) {
            // Clearing first stops a pending load for this recycled view from later replacing the
            // static drawable.
            Glide.clear(articleViewHolder.image);
            articleViewHolder.image.setImageResource(R.drawable.default_no_picture);
        } else {

            // The prefix test also accepts "https" values. A relative value such as "img/a.jpg" is
            // loaded as the base address followed by "img/a.jpg".
            if (articleData.photo.startsWith("http")) {
                Glide
                        .with(context)
                        .load(articleData.photo)
                        .placeholder(R.drawable.default_image_homework)
                        .error(R.drawable.default_error_image_homework)
                        .into(articleViewHolder.image);
            } else {
                Glide
                        .with(context)
                        .load("http://www.campus.example/" + articleData.photo)
                        .placeholder(R.drawable.default_image_homework)
                        .error(R.drawable.default_error_image_homework)
                        .into(articleViewHolder.image);
            }
        }
        String createTime=articleData.createTime;
        if(createTime!=null){
            // If a date and a time are separated by a space, only the date part is shown. A value
            // with no space is shown whole. A null value clears the text, so a recycled row does
            // not keep the old date.
            String[] split = createTime.split(" ");
            articleViewHolder.time.setText(split[0]);
        }else {
            articleViewHolder.time.setText("");
        }

        // The click count is shown inside the "阅读(...)" label.
        articleViewHolder.readCount.setText("阅读(" + articleData.clickCount + ")");
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView summary;
        public ImageView image;
        public TextView time;
        public TextView readCount;
        public View lineView;
        public View divider;

        public ArticleViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tvTitle);
            summary = (TextView) itemView.findViewById(R.id.tvSummary);
            image = (ImageView) itemView.findViewById(R.id.ivImage);
            time = (TextView) itemView.findViewById(R.id.tvTime);
            readCount = (TextView) itemView.findViewById(R.id.tvReadNum);
            lineView = itemView.findViewById(R.id.viewLineParentFragment);
            divider = itemView.findViewById(R.id.viewDivider);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The clicked view and its adapter position go to the listener; with no listener
                // set, the click does nothing.
                itemClickListener.onItemClick(v, getAdapterPosition());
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
