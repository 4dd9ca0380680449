/*
 * Lists the products of one sort page by page, with pull-to-refresh, an infinite-scroll footer and
 * a retry button on that footer. The sort comes from the "bole" argument; its sortId goes with
 * every request and decides which detail screen a tap opens. onRefresh resets pageIndex to 1,
 * while scrollListener and retryListener raise it before calling loadProducts. loadProducts
 * records the page and whether a refresh was running, so its callback can tell a refresh reply,
 * which replaces products, from a load-more reply, which appends. The footer state held by
 * LoadingFooterHelper gates paging: Loading and TheEnd block new pages.
 */
package com.valrinia.intelligenceschool.module.emall.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.emall.sort.BoleSortData;
import com.valrinia.intelligenceschool.entity.emall.sort.SortProductData;
import com.valrinia.intelligenceschool.entity.emall.sort.SortProductListResponse;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.module.emall.adapter.SortProductAdapter;
import com.valrinia.intelligenceschool.module.emall.ui.ProductDetailActivity;
import com.valrinia.intelligenceschool.module.emall.ui.ServiceDetailActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class EmallSortProductFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SortProductAdapter.OnItemClickListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyLayout errorLayout;

    private BoleSortData sortData;
    /**
     * 1-based page number sent with each request. A failed load-more steps it back, so the next
     * retry asks for the same page again.
     */
    private int pageIndex = 1;
    private SortProductAdapter productAdapter;
    /**
     * Shared with productAdapter and indexed by onItemClick. A refresh clears and refills it, and
     * a load-more appends to it.
     */
    private List<SortProductData> products = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_emall_sort_product;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        errorLayout = (EmptyLayout) findView(R.id.errorLayout);
    }

    @Override
    protected void initData() {
        // The argument must be present when initData runs, because sortData is dereferenced in
        // every request and every item tap.
        sortData = (BoleSortData) getArguments().getSerializable("bole");

        refreshLayout.setColorSchemeResources(
                R.color.swiperefresh_color1,
                R.color.swiperefresh_color2,
                R.color.swiperefresh_color3,
                R.color.swiperefresh_color4
        );
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        productAdapter = new SortProductAdapter(getActivity(), products);
        productAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(productAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        //设置刷新
        refreshLayout.setOnRefreshListener(this);
        //刷新加载数据
        onRefresh();
    }

    private void loadProducts() {
        if (UserSession.getInstance().isInitialized()) {
            // Both values are captured at request time because pageIndex and the refreshing flag
            // can change before the callback runs. onRefresh turns refreshing on before calling
            // here, so a refresh request sees isRefresh true.
            final int requestPage = pageIndex;
            final boolean isRefresh = refreshLayout.isRefreshing();
            // Page size is fixed at 10; the load-more branch below compares the returned count
            // with 10 to decide whether more pages remain.
            new EmallApi().getProductList("" + pageIndex, "10", sortData.sortId, new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    List<SortProductData> rootSortDatas = ((SortProductListResponse) data).data;
                    // A page requested before the latest refresh is dropped.
                    if (!isRefresh && requestPage != pageIndex) {
                        // Example: a load-more for page 3 is in flight when a pull resets
                        // pageIndex to 1. The page-3 reply sees requestPage 3 != 1, so only the
                        // footer goes back to Normal and products stay untouched.
                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }
                    //刷新状态
                    if (isRefresh) {
                        //有效数据
                        if (null != rootSortDatas && rootSortDatas.size() > 0) {
                            products.clear();
                            products.addAll(rootSortDatas);
                            // A refresh that returns data reopens paging if an earlier load-more
                            // had reached the end. An empty refresh leaves the footer as it was
                            // and sets state 3 instead.
                            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            }
                            errorLayout.setErrorType(4);
                        } else {
                            errorLayout.setErrorType(3);
                        }
                        productAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                    //加载中状态
                    products.addAll(rootSortDatas);
                    productAdapter.setData(products);
                    // The footer follows the page size. A full page of 10 returns it to Normal so
                    // scrolling can fetch the next page. A shorter page, such as 7 items, sets
                    // TheEnd and blocks further loads.
                    if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading
                            && rootSortDatas.size() == 10) {
                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    } else if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading
                            && rootSortDatas.size() < 10) {
                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                    }
                }

                @Override
                public void onError(Integer errorCode, String msg) {
                    // Same stale-page check as in onSuccess, so an outdated failure neither rolls
                    // back pageIndex nor changes the error layout.
                    if (!isRefresh && requestPage != pageIndex) {
                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }
                    // State 1 is shown only when a refresh fails with no products to show.
                    // Otherwise the current list stays and the toast appears; a failed load-more
                    // also rolls pageIndex back and shows NetWorkError with retryListener.
                    if (refreshLayout.isRefreshing() && products.size() == 0) {
                        errorLayout.setErrorType(1);
                    } else if (!isRefresh) {
                        // Example: page 4 fails, so pageIndex drops back to 3, and a tap on the
                        // footer retry raises it to 4 again before loadProducts.
                        pageIndex--;
                        LoadingFooterHelper.setFooterStateWithRetry(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    }
                    refreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(msg);
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        SortProductData productData = products.get(position);
        if (null != productData) {
            // sort "2" opens the service detail page
            if ("2".equals(sortData.sortId)) {
                Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
                intent.putExtra("productId", productData.productId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("productId", productData.productId);
                startActivity(intent);
            }
        }
    }

    //按接口页的加载监听
    private OnLoadMoreListener scrollListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            // Returns early while a page is loading, while a refresh runs, or after a short page
            // set TheEnd. Other footer states go on to the network check.
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            } else if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            }
            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setFooterStateWithRetry(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                return;
            }
            // The page is raised and requested on a later main-thread pass, and only when the
            // footer reads back as Loading.
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        loadProducts();
                    }
                });
            }
        }
    };

    //按钮的点击事件
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows Loading at once. With no network the footer goes back to NetWorkError with
            // this same listener after 1000 ms, and pageIndex stays unchanged.
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setFooterStateWithRetry(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    }
                }, 1000);
                return;
            }
            // Pairs with the pageIndex-- in onError, so the retried request asks for the page that
            // failed.
            pageIndex++;
            loadProducts();
        }
    };

    @Override
    public void onRefresh() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                // The reset runs after refreshing is turned on, so loadProducts treats the reply
                // as a refresh, and any load-more reply still in flight no longer matches
                // pageIndex.
                pageIndex = 1;
                loadProducts();
            }
        });
    }
}
