/*
 * Robolectric tests of the mall's shopping cart. Products are added through their detail screens,
 * and the cart tab is reached from the last product screen. Edits, deletions and settlement
 * attempts are made in the cart. Each step is checked both in the cart's list and in
 * server.store().emall.cartItems. tvRight is pressed before and after row edits; in the first test
 * the stored quantities are checked only after the second press.
 */
package com.valrinia.intelligenceschool.module.emall.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.emall.ui.EmallHomeActivity;
import com.valrinia.intelligenceschool.module.emall.ui.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campus.server.EmallData;

import static org.junit.Assert.assertEquals;

public class ShoppingCartFragmentTest extends AppTestBase
{
    @Test
    public void addTwoProductsChangeAQuantityAndDeleteOne() throws Exception
    {
        startLoggedIn("13800000003");
        // Products 702 and 703 each add one cart entry; the cart opened from the second product
        // must list both.
        addToCart("702");
        View cart = openCart(addToCart("703"));
        RecyclerView rows = cart.findViewById(R.id.recyclerViewShopCart);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);

        cart.findViewById(R.id.tvRight).performClick();
        rowAt(rows, 0).findViewById(R.id.tvAdd).performClick();
        cart.findViewById(R.id.tvRight).performClick();
        // Row 0 shows x2 and the two stored quantities sum to 3: one unit of each product, plus
        // the one added with tvAdd.
        waitFor(() -> cartItem("7021").num + cartItem("7031").num == 3);
        assertEquals("x2", ((TextView) rowAt(rows, 0).findViewById(R.id.tvCount)).getText().toString());

        cart.findViewById(R.id.tvRight).performClick();
        // Only the second row is selected, so the delete that follows must leave exactly one entry
        // in both the list and the store.
        rowAt(rows, 1).findViewById(R.id.ivShopSubSelect).performClick();
        rowAt(rows, 0);
        cart.findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(1, server.store().emall.cartItems.size());

        // Select-all picks up the remaining row; deleting it empties the stored cart.
        cart.findViewById(R.id.ivShopCartAllSelect).performClick();
        rowAt(rows, 0);
        cart.findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(() -> server.store().emall.cartItems.isEmpty());
        cart.findViewById(R.id.tvRight).performClick();
        cart.findViewById(R.id.tvPay).performClick();
        // With nothing left to select, pressing pay only shows the no-selection toast.
        waitFor(() -> "您还没选择商品".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settlingNeedsASelectionFromOneMerchant() throws Exception
    {
        startLoggedIn("13800000003");
        addToCart("702");
        // Products 702 and 801 are added; the second assertion expects them to be sold by
        // different merchants.
        View cart = openCart(addToCart("801"));
        RecyclerView rows = cart.findViewById(R.id.recyclerViewShopCart);
        rowAt(rows, 1);
        cart.findViewById(R.id.tvPay).performClick();
        // Paying before anything is selected gives the no-selection toast, not the merchant one.
        waitFor(() -> "您还没选择商品".equals(ShadowToast.getTextOfLatestToast()));

        cart.findViewById(R.id.ivShopCartAllSelect).performClick();
        rowAt(rows, 1);
        cart.findViewById(R.id.tvPay).performClick();
        waitFor(() -> "所选商品来自不同商家，请分别下单".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds the product screen directly and waits for its name to load. It then taps add and
     * waits until the store holds one more cart entry.
     */
    private ProductDetailActivity addToCart(String productId) throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", productId);
        ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        waitFor(() -> text(product, R.id.tvProductName).length() > 0);
        // The count is taken before the tap so the wait cannot pass on entries that already
        // existed.
        int before = server.store().emall.cartItems.size();
        product.findViewById(R.id.tvAddShopCart).performClick();
        waitFor(() -> server.store().emall.cartItems.size() == before + 1);
        return product;
    }

    /** Presses the product screen's cart and returns the cart tab's view. */
    private View openCart(ProductDetailActivity product) throws Exception
    {
        product.findViewById(R.id.rlShopCart).performClick();
        EmallHomeActivity mall = startNext(EmallHomeActivity.class);
        View content = mall.findViewById(R.id.flEmallContent);
        // The cart fragment inflates after the mall screen starts, so its list is waited for
        // inside flEmallContent.
        waitFor(() -> content.findViewById(R.id.recyclerViewShopCart) != null);
        return content;
    }

    /**
     * Linear search of the stored cart entries by skuId; returns null when no entry has that sku.
     */
    private EmallData.CartItem cartItem(String skuId)
    {
        for (EmallData.CartItem item : server.store().emall.cartItems.values()) {
            if (item.skuId.equals(skuId)) {
                return item;
            }
        }
        return null;
    }
}
