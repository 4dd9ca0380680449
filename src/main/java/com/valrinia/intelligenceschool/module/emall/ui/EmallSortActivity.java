/*
 * Shows the products of one root category, passed in the "RootSortData" extra, and picks a layout
 * from how many child categories it has. With no children only the error layout's state 3 shows;
 * with exactly one, products are listed directly in a paged, pull-to-refresh RecyclerView; with
 * more, each child gets a tab and an EmallSortProductFragment in a ViewPager. In the single-child
 * list, onRefresh, the load-more listener, the retry click and loadProducts share the page counter
 * and the products list. A response is matched to its request through the page number it captured.
 * When the first child's sortId is "2" or "30", an order button appears in the title bar and item
 * clicks open ServiceDetailActivity instead of ProductDetailActivity.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.emall.sort.BoleSortData;
import com.valrinia.intelligenceschool.entity.emall.sort.RootSortData;
import com.valrinia.intelligenceschool.entity.emall.sort.SortProductData;
import com.valrinia.intelligenceschool.entity.emall.sort.SortProductListResponse;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.module.emall.adapter.EmallSortViewPagerAdapter;
import com.valrinia.intelligenceschool.module.emall.adapter.SortProductAdapter;
import com.valrinia.intelligenceschool.module.emall.fragment.EmallSortProductFragment;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：商品的所有分类
 */
public class EmallSortActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, SortProductAdapter.OnItemClickListener {

    /**
     * The category from the intent extra; its first child's sortId drives product loading, the
     * order button and the detail screen chosen in onItemClick.
     */
    private RootSortData rootSortData;

    /**
     * Shown only when the category has two or more children; it holds the tabs and their pager.
     */
    private LinearLayout multipleSortLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Shown only when the category has exactly one child; it holds the refreshable product list.
     */
    private LinearLayout singleSortLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SortProductAdapter productAdapter;
    /**
     * Backing list shared with productAdapter: a refresh replaces its contents, a later page
     * appends to it, and onItemClick indexes it by adapter position.
     */
    private ArrayList<SortProductData> products = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emall_sort;
    }

    @Override
    protected void initView() {

        multipleSortLayout = (LinearLayout) findView(R.id.llMultipleSort);
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        viewPager = (ViewPager) findView(R.id.viewPager);

        singleSortLayout = (LinearLayout) findView(R.id.llSingleSort);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        rootSortData = (RootSortData) getIntent().getSerializableExtra("RootSortData");

        tvCenter.setText(rootSortData.sortName);

        // The order button appears only when the first child's sortId is "2" or "30"; onItemClick
        // repeats the same test to choose the detail screen.
        if (rootSortData != null && rootSortData.children != null && !rootSortData.children.isEmpty()
                && ("2".equals(rootSortData.children.get(0).sortId) || "30".equals(rootSortData.children.get(0).sortId))) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText("订单");
            ivRight.setVisibility(View.INVISIBLE);
            tvRight.setOnClickListener(this);

            if ("30".equals(rootSortData.children.get(0).sortId)) {
                // For "30" the title from sortName is replaced by a fixed one.
                tvCenter.setText("天赋测评");
            }
        }

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        // Child count picks the layout: 0 children gives error state 3 with both layouts hidden, 1
        // child gives the direct list, and 2 or more give the tabs.
        ArrayList<BoleSortData> boleSortDatas = rootSortData.children;
        if (boleSortDatas != null) {
            if (boleSortDatas.size() == 0) {
                singleSortLayout.setVisibility(View.GONE);
                multipleSortLayout.setVisibility(View.GONE);
                errorLayout.setErrorType(3);
            } else if (boleSortDatas.size() == 1) {
                multipleSortLayout.setVisibility(View.GONE);
                singleSortLayout.setVisibility(View.VISIBLE);
                refreshLayout.setOnRefreshListener(this);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(linearLayoutManager);
                productAdapter = new SortProductAdapter(this, products);
                productAdapter.setOnItemClickListener(this);
                // The product adapter is wrapped so the load-more footer can be attached;
                // LoadingFooterHelper reads and sets the footer state on this RecyclerView.
                recyclerView.setAdapter(new WrapperAdapter(productAdapter));
                recyclerView.addOnScrollListener(loadMoreListener);
                // The first load goes through onRefresh, so it runs as a refresh and replaces the
                // list instead of appending.
                onRefresh();
            } else {
                multipleSortLayout.setVisibility(View.VISIBLE);
                singleSortLayout.setVisibility(View.GONE);

                ArrayList<BoleSortData> sortDatas = rootSortData.children;
                List<BaseFragment> fragments = new ArrayList<>();
                List<String> titles = new ArrayList<>();
                for (BoleSortData sortdata : sortDatas) {
                    // Each child gets a tab, a fragment holding the child under "bole", and a
                    // title, all added in the same order, so tab i matches fragment i.
                    tabLayout.addTab(tabLayout.newTab().setText(sortdata.sortName));
                    EmallSortProductFragment fragment = new EmallSortProductFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bole", sortdata);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    titles.add(sortdata.sortName);
                }
                EmallSortViewPagerAdapter adapter = new EmallSortViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                // More than five tabs make the strip scrollable; for example, 6 children scroll
                // and 5 stay fixed.
                if (titles.size() > 5) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
                // Error state 4 is also what a successful refresh with data sets, so the pager
                // content stays visible.
                errorLayout.setErrorType(4);
            }
        }
    }

    @Override
    protected void onRequestServerFailed() {
        // When the base class calls this hook, the list reloads from page 1 through the normal
        // refresh path.
        onRefresh();
    }

    /**
     * Last page requested: 1 after a refresh, raised before each load-more or footer retry, and
     * lowered again when a current load-more fails.
     */
    private int page = 1;

    @Override
    public void onRefresh() {
        // The work is posted so refreshing is already true when loadProducts is called. It
        // records isRefreshing() to choose replace over append.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                page = 1;
                loadProducts();
            }
        });
    }

    /**
     * Attached only in the single-child branch, so it only drives the direct product list.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            // No page load starts while one is loading or a refresh runs. A refresh can still start
            // while a page loads; loadProducts drops that page's late response.
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }
            // TheEnd is set after a page returns fewer than 10 items, and only a refresh with data
            // clears it.
            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            }
            // Offline, the footer shows a network error with the retry listener and page is not
            // changed.
            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setState(EmallSortActivity.this, recyclerView,
                        LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                return;
            }
            LoadingFooterHelper.setState(EmallSortActivity.this, recyclerView,
                    LoadingFooter.LoadingFooterState.Loading);
            // The state is read back after being set, and page is raised only if the footer really
            // entered Loading.
            if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadProducts();
                    }
                });
            }
        }
    };

    // 重试的点击事件
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The footer shows Loading at once, whether or not the network is up.
            LoadingFooterHelper.setState(EmallSortActivity.this, recyclerView,
                    LoadingFooter.LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                // Offline, the Loading footer stays for one second and then returns to the network
                // error with the same retry listener; page is untouched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setState(EmallSortActivity.this, recyclerView,
                                LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                    }
                }, 1000);
            } else {
                // onError lowered page after the failed load-more, so raising it again requests
                // the same page. For example, page 3 fails, page becomes 2, and the retry asks for
                // 3 again.
                page++;
                loadProducts();
            }
        }
    };

    /**
     * Does nothing until the user session is initialized. It requests 10 items per page from the
     * first child category. Whether the result replaces or appends depends on isRefreshing() when
     * the request is sent.
     */
    private void loadProducts() {
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        // Both values are captured when the request is sent. A refresh started later changes page
        // and the spinner, and the comparisons below rely on that.
        final int requestPage = page;
        final boolean isRefresh = refreshLayout.isRefreshing();
        // The page number and the fixed size "10" are sent as strings, always for the first child
        // category.
        new EmallApi().getProductList(page + "", "10", rootSortData.children.get(0).sortId, new ApiCallback() {
            @Override
            public void onSuccess(Object retVal) {
                SortProductListResponse bean = (SortProductListResponse) retVal;
                List<SortProductData> dataList = bean.data;
                // A page requested before the latest refresh is dropped.
                if (!isRefresh && requestPage != page) {
                    LoadingFooterHelper.setState(EmallSortActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    return;
                }
                if (isRefresh) {
                    // An empty or null first page keeps the products already shown and sets error
                    // state 3.
                    if (dataList != null && dataList.size() > 0) {
                        products.clear();
                        products.addAll(dataList);
                        // After a refresh with data, TheEnd is cleared so scrolling can load more
                        // pages again.
                        if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                            LoadingFooterHelper.setState(EmallSortActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        }
                        errorLayout.setErrorType(4);
                    } else {
                        errorLayout.setErrorType(3);
                    }
                    productAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                } else {
                    // Appended pages set the footer only while it is still Loading: exactly 10
                    // items returns it to Normal, and fewer, for example 7, marks TheEnd.
                    products.addAll(dataList);
                    productAdapter.setData(products);
                    if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && dataList.size() == 10) {
                        LoadingFooterHelper.setState(EmallSortActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    } else if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && dataList.size() < 10) {
                        LoadingFooterHelper.setState(EmallSortActivity.this, recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                    }
                }
            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {
                // For a failed load-more, a stale page only resets the footer. A current one rolls
                // page back so a retry requests the same page, and shows the retry footer.
                if (!isRefresh) {
                    if (requestPage != page) {
                        LoadingFooterHelper.setState(EmallSortActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }
                    page--;
                    LoadingFooterHelper.setState(EmallSortActivity.this, recyclerView,
                            LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                }
                // isRefreshing is read when the response arrives, so error state 1 is set only
                // when a refresh is still running and nothing is listed.
                if (refreshLayout.isRefreshing() && products.size() == 0) {
                    errorLayout.setErrorType(1);
                }
                // The spinner stops and the server message is shown on every failure, for refresh
                // and load-more alike.
                refreshLayout.setRefreshing(false);
                ToastHelper.showShortToast(errorMessage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                // The order button opens the order screen on its first tab, since "0" selects page
                // 0 there.
                Intent intent = new Intent(this, MyOrderActivity.class);
                intent.putExtra("type_order", "0");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // position indexes products directly, so the adapter's positions must match the list
        // order.
        SortProductData sortProductData = products.get(position);
        if (sortProductData != null) {
            // Service categories also pass the product's sortId to the detail screen.
            if ("2".equals(rootSortData.children.get(0).sortId) || "30".equals(rootSortData.children.get(0).sortId)) {
                Intent intent = new Intent(this, ServiceDetailActivity.class);
                intent.putExtra("productId", sortProductData.productId);
                intent.putExtra("sortId", sortProductData.sortId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ProductDetailActivity.class);
                intent.putExtra("productId", sortProductData.productId);
                startActivity(intent);
            }
        }
    }
}
