/*
 * Shows shopping-cart items as RecyclerView rows grouped by shop. Each row compares its shopId
 * with its neighbours to decide whether to draw a shop header and a divider. Selection state is
 * stored in the cart items: the item and shop tick icons change isSelect and isShopSelect on the
 * shared list and then redraw every row, and each bind tells OnSelectListener whether the whole
 * cart is selected. In edit mode a row shows a quantity editor whose changes go to
 * OnQuantityChangeListener; otherwise it shows the spec text, and a tap on the product area
 * reports the product id.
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.emall.ShopCartBean;
import com.valrinia.intelligenceschool.widget.emall.EmallChooseQuantityLayout;

import java.util.List;

/**
 * 购物车适配器
 */
public class ShopCartAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Rows for one shop are expected to sit next to each other, because headers and dividers are
     * decided only by comparing adjacent shopIds.
     */
    private List<ShopCartBean.CartlistBean> cartItems;
    private OnProductClickListener productListener;
    private OnQuantityChangeListener quantityListener;
    private OnSelectListener selectListener;
    /**
     * Chooses which count the quantity editor starts from and whether the editor or the spec text
     * is shown. It changes only through setCartItems.
     */
    private boolean editMode = false;

    public ShopCartAdapter(Context context, List<ShopCartBean.CartlistBean> cartItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cartItems = cartItems;
    }

    public void setCartItems(List<ShopCartBean.CartlistBean> cartItems, boolean editMode) {
        this.cartItems = cartItems;
        this.editMode = editMode;
        // The list and the mode are replaced together and every row is redrawn, so one call both
        // refreshes the data and switches between edit and view layouts.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.emall_shop_cart_recycler_list_item, parent, false);
        return new CartViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CartViewHolder cartHolder = (CartViewHolder) holder;
        if (selectListener != null) {
            // true only when the list is non-empty and every item is selected
            boolean select = false;
            for (int i = 0; i < cartItems.size(); i++) {
                if (!cartItems.get(i).getIsSelect()) {
                    select = false;
                    break;
                }
                select = true;
            }
            // This is reported on every bind, so the listener is called once for each row drawn.
            // An empty cart reports false.
            selectListener.onSelect(select, position);
        }
        //绑定商品ID
        cartHolder.quantityLayout.setProductId(Integer.parseInt(cartItems.get(position).getProductId()));
        cartHolder.quantityLayout.setOnEditClickListener(new EmallChooseQuantityLayout.QuantityChangeListener() {
            @Override
            public void onQuantityChanged(int quantity, int productId) {
                // The callback fires only if its productId matches the product at this bound
                // position; otherwise the change is dropped.
                if (productId == Integer.parseInt(cartItems.get(position).getProductId())) {
                    // The quantity layout reports -1 when the count would go below 1 and -2 when
                    // it would reach 1000. In either case a toast is shown and nothing is
                    // forwarded.
                    if (quantity == -1) {
                        Toast.makeText(context, "选择的商品数量必须大于等于1", Toast.LENGTH_SHORT).show();
                    } else if (quantity == -2) {
                        Toast.makeText(context, "选择的商品数量必须小于1000", Toast.LENGTH_SHORT).show();
                    } else {
                        if (quantityListener != null) {
                            quantityListener.onQuantityChange(quantity, position);
                        }
                    }
                }

            }
        });

        if (cartItems.get(position).getIsSelect()) {
            cartHolder.subSelectIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.emall_location_select));
        } else {
            cartHolder.subSelectIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.emall_location_default));
        }

        if (cartItems.get(position).getIsShopSelect()) {
            cartHolder.shopSelectIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.emall_location_select));
        } else {
            cartHolder.shopSelectIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.emall_location_default));
        }

        cartHolder.subSelectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only this item. The loop below then recomputes the shop flag on every
                // row whose isFirst is 1.
                cartItems.get(position).setSelect(!cartItems.get(position).getIsSelect());
                for(int i = 0;i < cartItems.size();i++){
                    if(cartItems.get(i).getIsFirst() == 1){
                            // For each shop's first row, this scans every row with the same
                            // shopId, including that first row. The flag is set to true on each
                            // selected match and to false with a break on the first unselected
                            // one. Example: for shop 7 with rows A (first, selected) and B
                            // (unselected), A's shop flag ends up false.
                            for (int j = 0;j < cartItems.size();j++){
                                if(cartItems.get(j).getShopId() == cartItems.get(i).getShopId()){
                                    if(!cartItems.get(j).getIsSelect()){
                                        cartItems.get(i).setShopSelect(false);
                                        break;
                                    }else{
                                        cartItems.get(i).setShopSelect(true);
                                    }
                                }
                            }
                    }
                }
                // All rows are redrawn, because both item icons and shop icons may have changed.
                notifyDataSetChanged();
            }
        });
        //一级点击事件
        cartHolder.shopSelectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a row whose isFirst is 1 acts on a tap of the shop icon; on any other row
                // the tap has no effect.
                if (cartItems.get(position).getIsFirst() == 1) {
                    cartItems.get(position).setShopSelect(!cartItems.get(position).getIsShopSelect());
                    for (int i = 0; i < cartItems.size(); i++) {
                        if (cartItems.get(i).getShopId() == cartItems.get(position).getShopId()) {
                            // Copies the shop's new flag to every row with the same shopId, so
                            // selecting a shop selects all of its items and clearing it clears
                            // them all.
                            cartItems.get(i).setSelect(cartItems.get(position).getIsShopSelect());
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });

        // Example for shopIds [1, 1, 2]: row 0 shows a header and a divider; row 1 hides its
        // header, and its divider is invisible because row 2 belongs to another shop; row 2 shows
        // a header, and its divider is invisible because it is last.
        if (position > 0) {
            if (cartItems.get(position).getShopId() == cartItems.get(position - 1).getShopId()) {
                cartHolder.headerLayout.setVisibility(View.GONE);
            } else {
                cartHolder.headerLayout.setVisibility(View.VISIBLE);
            }
            if (position < cartItems.size() - 1) {
                if (cartItems.get(position + 1).getShopId() == cartItems.get(position).getShopId()) {
                    cartHolder.lineView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE, so the divider still takes up its space and row
                    // heights stay the same.
                    cartHolder.lineView.setVisibility(View.INVISIBLE);
                }
            } else {
                cartHolder.lineView.setVisibility(View.INVISIBLE);
            }
        } else {
            cartHolder.headerLayout.setVisibility(View.VISIBLE);
            // Row 0 always has a header. Its divider shows only if a second row exists and belongs
            // to the same shop.
            if (cartItems.size() > 1 && cartItems.get(1).getShopId() == cartItems.get(0).getShopId()) {
                cartHolder.lineView.setVisibility(View.VISIBLE);
            } else {
                cartHolder.lineView.setVisibility(View.INVISIBLE);
            }
        }
        // Glide shows the default image while the picture loads and again if it fails to load.
        Glide.with(context).load(cartItems.get(position).getDefaultPic()).placeholder(R.drawable.emall_default_image).error(R.drawable.emall_default_image).into(cartHolder.productImage);
        cartHolder.shopNameText.setText(cartItems.get(position).getShopName());
        cartHolder.productNameText.setText(cartItems.get(position).getProductName());
        if (editMode) {
            // In edit mode the editor starts from the temporary count; otherwise it starts from
            // the saved count.
            cartHolder.quantityLayout.setCount(cartItems.get(position).getTempNum());
        } else {
            cartHolder.quantityLayout.setCount(cartItems.get(position).getNum());
        }
        cartHolder.formatText.setText(cartItems.get(position).getSkuValues());
        // The "x" count always shows the saved num, even in edit mode.
        cartHolder.countText.setText("x" + cartItems.get(position).getNum());
        cartHolder.subTotalText.setText("¥ " + cartItems.get(position).getPrice());
        if (editMode) {
            cartHolder.quantityLayout.setVisibility(View.VISIBLE);
            cartHolder.formatLayout.setVisibility(View.GONE);
        } else {
            cartHolder.quantityLayout.setVisibility(View.GONE);
            cartHolder.formatLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so setCartItems can be given null without this method
        // failing.
        if (cartItems == null) {
            return 0;
        }
        return cartItems.size();
    }

    public void setOnProductClickListener(OnProductClickListener listener) {
        this.productListener = listener;
    }

    public void setOnQuantityChangeListener(OnQuantityChangeListener listener) {
        this.quantityListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnProductClickListener {
        void onProductClick(View view, String productId);
    }

    public interface OnQuantityChangeListener {
        void onQuantityChange(int quantity, int position);
    }

    public interface OnSelectListener {
        void onSelect(boolean isSelect, int position);
    }

    class CartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout headerLayout;
        public TextView shopNameText;
        public ImageView shopSelectIcon;
        private final LinearLayout productLayout;
        public ImageView subSelectIcon;
        public ImageView productImage;
        public TextView productNameText;
        public EmallChooseQuantityLayout quantityLayout;
        public TextView subTotalText;
        public LinearLayout formatLayout;
        public TextView formatText;
        public View lineView;
        public TextView countText;

        public CartViewHolder(View itemView) {
            super(itemView);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.llShopCartHeader);
            shopSelectIcon = (ImageView) itemView.findViewById(R.id.ivShopSelect);
            shopNameText = (TextView) itemView.findViewById(R.id.tvShopName);
            productLayout = (LinearLayout) itemView.findViewById(R.id.llProduct);
            subSelectIcon = (ImageView) itemView.findViewById(R.id.ivShopSubSelect);
            productImage = (ImageView) itemView.findViewById(R.id.ivShopSubImage);
            productNameText = (TextView) itemView.findViewById(R.id.tvShopSubName);
            quantityLayout = (EmallChooseQuantityLayout) itemView.findViewById(R.id.ecqlCount);
            subTotalText = (TextView) itemView.findViewById(R.id.tvShopSubTotalPrice);
            formatLayout = (LinearLayout) itemView.findViewById(R.id.llProductFormat);
            formatText = (TextView) itemView.findViewById(R.id.tvFormat);
            countText = (TextView) itemView.findViewById(R.id.tvCount);
            lineView = itemView.findViewById(R.id.viewLine);
            // Only the product area is clickable here; the two select icons get their own handlers
            // each time a row is bound.
            productLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (productListener != null) {
                // The list is read at getAdapterPosition, so the id is taken from the list as it
                // is at click time.
                productListener.onProductClick(v, cartItems.get(getAdapterPosition()).getProductId());
            }
        }
    }
}
