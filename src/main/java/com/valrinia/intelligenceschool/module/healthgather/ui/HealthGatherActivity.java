/*
 * Shows the parent's morning-check records as a paged list with pull-to-refresh and a load-more
 * footer. initData wires the adapter over the shared records list, attaches the scroll listener
 * and starts with onRefresh. onRefresh resets pageNum to 1, while load-more and retry increment
 * it; loadRecords then requests that page. On the response, refreshLayout.isRefreshing() decides
 * whether to replace or append. A failed page load rolls pageNum back, and isSuperseded drops
 * responses whose page no longer matches.
 */
package com.valrinia.intelligenceschool.module.healthgather.ui;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.HistoryCheckRecordData;
import com.valrinia.intelligenceschool.entity.HistoryCheckRecordListResponse;
import com.valrinia.intelligenceschool.module.friendnews.ui.ImagePagerActivity;
import com.valrinia.intelligenceschool.module.healthgather.adapter.HistoryAdapter;
import com.valrinia.intelligenceschool.module.healthgather.api.HealthGatherRequest;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.DensityUtil;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 晨检记录
 */
public class HealthGatherActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    /**
     * This same list object is handed to the adapter and read by the click handler to find the
     * tapped record's images. Changes made here are shown after a notify or setRecords call.
     */
    private List<HistoryCheckRecordData> records = new ArrayList<>();

    /**
     * Page number of the latest request, starting at 1. Refresh resets it to 1, load-more and
     * retry add one before loading, and a failed page load subtracts one.
     */
    private int pageNum = 1;

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("晨检记录");

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HistoryAdapter(this, this.records);
        adapter.setOnItemClickListener(new HistoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only taps on the photo area open the image pager, starting at the record's first
                // image.
                if (view.getId() == R.id.rlPhoto) {
                    HistoryCheckRecordData data = records.get(position);
                    ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(120, 180);
                    ImagePagerActivity.start(HealthGatherActivity.this, data.imageList, 0, imageSize);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Adds a 10dp gap between rows, converted to pixels, drawn in the gray content colour.
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                1, (int) DensityUtil.dpToPx(10), ContextCompat.getColor(this, R.color.bg_content_gray)));
        recyclerView.addOnScrollListener(loadMoreListener);

        refreshLayout.setOnRefreshListener(this);

        // The first page goes through the refresh path, so the response replaces the list instead
        // of appending to it.
        onRefresh();
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(final RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            // Ignores scrolls while a page or a refresh is already in flight, so one scroll cannot
            // request two pages.
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }

            // TheEnd is set once a page comes back shorter than 10, so no further pages are
            // requested.
            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            }
            if (!NetworkUtils.isNetworkConnected()) {
                // Without a network the footer shows an error state whose tap goes to
                // retryClickListener, and pageNum is left unchanged.
                LoadingFooterHelper.setFooterState(HealthGatherActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                return;
            }
            LoadingFooterHelper.setFooterState(HealthGatherActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);

            // Reads the state back and requests only if the footer actually switched to Loading.
            // The increment and load are posted to run after the scroll callback returns.
            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageNum++;
                        loadRecords();
                    }
                });
            }
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows Loading first. With no network it falls back to the error footer after 1000
            // ms, so the tap gets visible feedback.
            LoadingFooterHelper.setFooterState(HealthGatherActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setFooterState(HealthGatherActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                    }
                }, 1000);
            } else {
                // The failed load already decremented pageNum, so this increment requests the same
                // page again.
                pageNum++;
                loadRecords();
            }
        }
    };

    @Override
    public void onRefresh() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Setting refreshing before loading sends the response into the replace branch and
                // blocks load-more until it arrives. Resetting pageNum to 1 also makes any page
                // still in flight superseded. Example: page 3 is pending, refresh sets 1, and the
                // page 3 response sees 3 ≠ 1 and is dropped.
                refreshLayout.setRefreshing(true);
                pageNum = 1;
                adapter.notifyDataSetChanged();
                loadRecords();
            }
        });
    }

    private void loadRecords() {
        if (UserSession.getInstance().isInitialized()) {
            HealthGatherRequest request = new HealthGatherRequest();
            // The page at send time, compared with pageNum by isSuperseded when the response
            // arrives.
            final int requestPage = pageNum;
            // The fixed page size of 10 must match the 10 used below to decide whether more pages
            // exist.
            request.fetchParentRecordList(pageNum + "", "10", new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    if (isSuperseded(requestPage)) {
                        return;
                    }
                    HistoryCheckRecordListResponse rsp = (HistoryCheckRecordListResponse) response;
                    List<HistoryCheckRecordData> list = rsp.data;
                    // A null data field counts as an empty page, so the size checks below still
                    // work.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if(refreshLayout.isRefreshing())
                    {
                        // A non-empty first page replaces the list and sets error type 4. An empty
                        // result sets type 3 and leaves the list as it was.
                        if (list != null && list.size() > 0) {
                            records.clear();
                            records.addAll(list);
                            // A fresh first page reopens paging if an earlier load had reached the
                            // end.
                            if(LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd){
                                LoadingFooterHelper.setFooterState(HealthGatherActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            }
                            errorLayout.setErrorType(4);
                        } else {
                            errorLayout.setErrorType(3);
                        }
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }
                    else
                    {
                        records.addAll(list);
                        adapter.setRecords(records);
                        // Acts only while the footer is Loading. A full page of 10 re-enables
                        // paging; fewer ends it. Example: 10 rows give Normal and the next scroll
                        // loads page pageNum+1; 7 rows give TheEnd.
                        if(LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && list.size() == 10)
                        {
                            LoadingFooterHelper.setFooterState(HealthGatherActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        }
                        else if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && list.size() < 10){
                            LoadingFooterHelper.setFooterState(HealthGatherActivity.this, recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                        }
                    }
                }

                @Override
                public void onError(Integer errorCode, String message) {
                    if (isSuperseded(requestPage)) {
                        return;
                    }
                    // The error layout is used only when a refresh fails with nothing on screen.
                    // Otherwise the toast reports the failure, and a failed page load offers a
                    // retry in the footer.
                    if (refreshLayout.isRefreshing() && records.size() == 0) {
                        errorLayout.setErrorType(1);
                    }
                    if (!refreshLayout.isRefreshing()) {
                        // Rolls back the increment made by load-more, so retry asks for the same
                        // page. Example: page 4 fails, pageNum becomes 3, and retry raises it back
                        // to 4.
                        pageNum--;
                        LoadingFooterHelper.setFooterState(HealthGatherActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                    }
                    // Every error that is not superseded stops the refresh indicator and shows the
                    // server's message.
                    refreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(message);
                }
            });
        }
    }

    /**
     * True when a refresh reset the page after this request was sent. The stale page is dropped
     * and the footer is released so paging can continue.
     */
    private boolean isSuperseded(int requestPage) {
        // A matching page means this is still the latest request.
        if (requestPage == pageNum) {
            return false;
        }
        if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
            LoadingFooterHelper.setFooterState(HealthGatherActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
        }
        return true;
    }

    @Override
    protected void onRequestServerFailed() {
        // This hook reloads the list from page 1.
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_gather;
    }
}
