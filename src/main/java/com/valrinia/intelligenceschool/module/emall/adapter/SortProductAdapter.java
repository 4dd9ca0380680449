/*
 * Lists the products of a category. Each row loads the product image through Glide, shows the name
 * and base price, and fills in a sales-count label but keeps it hidden. Rows are bound from a list
 * held by reference that setData replaces before redrawing everything. A tap on a row goes to one
 * OnItemClickListener with the adapter position.
 */
package com.valrinia.intelligenceschool.module.emall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.emall.sort.SortProductData;

import java.util.List;

/**
 * Emall 商品列表
 */

public class SortProductAdapter extends RecyclerView.Adapter {

    /**
     * Must be non-null, since getItemCount reads its size; null entries are allowed and make
     * onBindViewHolder skip that row's binding.
     */
    private List<SortProductData> products;

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    // constructor
    public SortProductAdapter(Context context, List<SortProductData> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.products = list;
    }

    public void setData(List<SortProductData> list) {
        this.products = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.emall_sort_recycler_list_item, parent, false);
        ProductViewHolder holder = new ProductViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder productHolder = (ProductViewHolder) holder;

        SortProductData data = products.get(position);
        // Glide shows the placeholder drawable while the image loads and the error drawable if
        // imgUrl cannot be loaded.
        if (data != null) {
            // 加载图片
            Glide.with(context)
                    .load(data.imgUrl)
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(productHolder.image);

            // 设置商品名称
            productHolder.name.setText(data.productName);

            // 设置商品类型总销量
            productHolder.sales.setText("销量" + data.saleNum + "单");
            // INVISIBLE rather than GONE keeps the label's space in the layout even though its
            // text, for example 销量12单 for a saleNum of 12, is not shown.
            productHolder.sales.setVisibility(View.INVISIBLE);

            // 设置商品价格
            productHolder.money.setText("\u00a5 " + data.basisPrice);
        }
    }

    @Override
    public int getItemCount() {
        // Throws if the list is null; an empty list shows no products.
        return products.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inner class so onClick reads the adapter's listener at tap time; each view is looked up once
     * here instead of on every bind.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View topContent;
        public ImageView image, shoppingCartIcon;
        public TextView name, sales, money;
        public LinearLayout contentLayout;

        public ProductViewHolder(View itemView) {
            super(itemView);

            topContent = itemView.findViewById(R.id.viewTopContent);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.llRecyclerContent);
            image = (ImageView) itemView.findViewById(R.id.ivImage);
            name = (TextView) itemView.findViewById(R.id.tvName);
            sales = (TextView) itemView.findViewById(R.id.tvSales);
            money = (TextView) itemView.findViewById(R.id.tvMoney);
            shoppingCartIcon = (ImageView) itemView.findViewById(R.id.ivShoppingCart);

            // The whole row is the only view registered here, so the listener receives itemView.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION during removal, so listeners should
            // check it before indexing the product list.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
