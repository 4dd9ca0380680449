/*
 * Shows an order's products as a vertical stack of rows, rebuilt from scratch on every setData.
 * Each row shows the image, the name, either the SKU values in gray or a message in red, the count
 * and the price. Row taps report the product id to a ProductClickListener, but only for rows built
 * while a listener was set.
 */
package com.valrinia.intelligenceschool.widget.emall;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.emall.ProductData;

import java.util.ArrayList;

/**
 * 订单条目的商品布局
 */
public class OrderItemProductListLayout extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    private ProductClickListener listener;
    /**
     * The list is kept by reference from setData and read once per populate.
     */
    private ArrayList<ProductData> products;

    public OrderItemProductListLayout(Context context) {
        super(context);
        init(context);
    }

    public OrderItemProductListLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderItemProductListLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
    }

    public void setData(ArrayList<ProductData> products) {
        this.products = products;
        populate();
    }

    private void populate() {
        // Drops earlier rows so repeated setData calls do not stack rows.
        removeAllViews();
        if(products != null && products.size() > 0){
            for(final ProductData product : products){
                // With a null parent, layout_ attributes on the row's root are not applied.
                View view = inflater.inflate(R.layout.order_list_item_product_list_layout, null);
                LinearLayout productLayout = (LinearLayout)view.findViewById(R.id.llProduct);
                ImageView imageView = (ImageView)view.findViewById(R.id.ivImage);
                TextView shopNameView = (TextView)view.findViewById(R.id.tvShopSubName);
                TextView shopSubNameView = (TextView)view.findViewById(R.id.tvFormat);
                TextView countView = (TextView)view.findViewById(R.id.tvCount);
                TextView subPriceView = (TextView)view.findViewById(R.id.tvSubPrice);

                Glide.with(context).load(product.imgUrl).placeholder(R.drawable.default_image_homework).error(R.drawable.default_error_image_homework).into(imageView);
                shopNameView.setText(product.productName);

                // A non-empty message replaces the SKU text and is shown in red.
                if(TextUtils.isEmpty(product.msg)){
                    shopSubNameView.setText(product.skuValues);
                    shopSubNameView.setTextColor(ContextCompat.getColor(context, R.color.text_gray_light));
                }else{
                    shopSubNameView.setText(product.msg);
                    shopSubNameView.setTextColor(ContextCompat.getColor(context, R.color.text_red));
                }

                // Shown as, for example, "x2" for a count of 2.
                countView.setText("x" + product.count);
                // Prefixes the price with the yuan sign and a space, for example "¥ 12.5".
                subPriceView.setText("\u00A5 " + product.price);

                // The listener is checked when rows are built, so rows built without one never get
                // a click handler.
                if(listener != null){
                    productLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null){
                                listener.onProductClicked(v, product.productId);
                            }
                        }
                    });
                }
                addView(view);
            }
        }
    }

    /**
     * Set this before setData; rows already shown are not updated.
     */
    public void setProductItemOnClickListener(ProductClickListener listener){
        this.listener = listener;
    }

    /**
     * Receives the tapped row view and that product's id string.
     */
    public interface ProductClickListener{
        void onProductClicked(View view, String productId);
    }
}
