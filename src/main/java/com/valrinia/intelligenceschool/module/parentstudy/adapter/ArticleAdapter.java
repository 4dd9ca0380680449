/*
 * Binds a list of ArticleData to RecyclerView rows. onCreateViewHolder inflates one row layout,
 * ArticleViewHolder looks up its views once, and onBindViewHolder fills the title, cover image,
 * date and read count from the article at that position. The list is held by reference, so a
 * caller that changes it in place must notify the adapter itself, while setArticles swaps the
 * reference and refreshes every row. Row clicks pass from the holder to the listener set through
 * setOnItemClickListener, as the clicked view and its adapter position.
 */
package com.valrinia.intelligenceschool.module.parentstudy.adapter;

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
import com.valrinia.intelligenceschool.entity.ArticleData;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter {

    /**
     * Shared by reference with the caller, not copied; it must be non-null before the RecyclerView
     * asks for the item count.
     */
    private List<ArticleData> articles;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Optional; row clicks are ignored while it is null.
     */
    private OnItemClickListener listener;

    public ArticleAdapter(Context context, List<ArticleData> articles) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.articles = articles;
    }

    public void setArticles(List<ArticleData> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        View itemView = inflater.inflate(R.layout.studycenter_artical_conten_item,
                parent, false);
        return new ArticleViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
        ArticleData article = articles.get(position);
        articleViewHolder.titleView.setText(article.title);

        // 封面图为空，使用default图片展示
        if (TextUtils.isEmpty(article.photo)) {
            // Clearing first cancels any Glide request still pending for this recycled row, so an
            // image meant for an earlier article cannot replace the default picture after it is
            // set.
            Glide.clear(articleViewHolder.imageView);
            articleViewHolder.imageView.setImageResource(R.drawable.default_no_picture);
        } else if (article.photo.startsWith("http")) {
            // A value starting with "http" (which also matches "https") is loaded as a complete
            // address; the placeholder shows while loading and the error image replaces it if the
            // load fails.
            Glide.with(context)
                    .load(article.photo)
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(articleViewHolder.imageView);
        } else {
            // Any other value is treated as a path relative to a fixed base address, so a photo
            // value "a/b.jpg" is loaded from that base followed by "a/b.jpg".
            Glide.with(context)
                    .load("http://www.campus.example/" + article.photo)
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(articleViewHolder.imageView);
        }

        //获取日期
        String createTime = article.createTime;
        if (createTime != null) {
            // Keeps only the text before the first space, so a value "X Y" shows "X"; a value with
            // no space is shown whole.
            String[] split = createTime.split(" ");
            articleViewHolder.timeView.setText(split[0]);
        } else {
            // Set explicitly so a recycled row cannot keep the previous article's date.
            articleViewHolder.timeView.setText("");
        }
        articleViewHolder.readNumView.setText("阅读(" + article.clickCount + ")");
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView summaryView;
        public ImageView imageView;
        public TextView timeView;
        public TextView readNumView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            summaryView = (TextView) itemView.findViewById(R.id.tvSummary);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            readNumView = (TextView) itemView.findViewById(R.id.tvReadNum);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
