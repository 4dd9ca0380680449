/*
 * Lists the user's activities in pages of 10, with pull-to-refresh and a load-more footer, and
 * opens ActivityDetailActivity for a tapped row. A refresh resets page to 1 and replaces the list;
 * it comes from the first display, a swipe, the "action_my_activity_change" broadcast or
 * onRequestServerFailed. A load-more advances page and appends the result. loadActivities serves
 * both: while the spinner shows, a result replaces the list, and otherwise it is appended. The
 * footer state (Loading, Normal, TheEnd, NetWorkError) then decides whether more pages may be
 * requested. Each request records the page it asked for, so a reply for a page that is no longer
 * current is dropped.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.ActivityData;
import com.valrinia.intelligenceschool.entity.ActivityListResponse;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.module.mine.adapter.ActivityAdapter;
import com.valrinia.intelligenceschool.module.mine.api.MineApi;
import com.valrinia.intelligenceschool.module.roundlocation.ui.ActivityDetailActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：我的活动
 */
public class MyActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener,
        ActivityAdapter.ActivityClickListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ActivityAdapter adapter;
    private MyActivityChangeReceiver changeReceiver;

    /**
     * Shared by reference with the adapter and changed in place.
     */
    private List<ActivityData> activities = new ArrayList<>();
    /**
     * The 1-based number of the most recently requested page. A refresh resets it, a load-more or
     * retry increments it, and a failed load-more decrements it.
     */
    private int page = 1;

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.mine_my_activity);

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ActivityAdapter(this, activities);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
        onRefresh();

        changeReceiver = new MyActivityChangeReceiver();
        IntentFilter intentFilter = new IntentFilter("action_my_activity_change");
        // A broadcast of this action from a holder of the given permission triggers a refresh.
        // onDestroy unregisters the receiver.
        registerReceiver(changeReceiver, intentFilter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, ActivityDetailActivity.class);
        // position indexes activities directly, because the adapter shows this same list.
        intent.putExtra("activityId", activities.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                // Reset to 1 so the refresh reloads from the first page. Any load-more reply still
                // in flight then finds requestPage != page and is dropped.
                page = 1;
                adapter.notifyDataSetChanged();
                loadActivities();
            }
        });
    }

    private OnLoadMoreListener scrollListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            // Load-more is ignored while a page or a refresh is in flight, so it never overlaps
            // another request, and once TheEnd is reached.
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            } else if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            } else {
                // Without a network, the footer shows NetWorkError with retryListener and page is
                // not advanced.
                if (!NetworkUtils.isNetworkConnected()) {
                    LoadingFooterHelper.setState(MyActivity.this, recyclerView, LoadingFooter.LoadingFooterState
                            .NetWorkError, retryListener);
                    return;
                }

                LoadingFooterHelper.setState(MyActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);
                // page is advanced only once the footer reads Loading. The callbacks rely on that
                // state to tell a load-more reply from a refresh reply.
                if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadActivities();
                        }
                    });
                }
            }
        }
    };

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The footer is set to Loading first. Without a network it returns to NetWorkError
            // after 1000 ms, so Loading shows briefly. With a network the next page is requested.
            // This pairs with the page-- in onError: a failed page 3 sets page back to 2, and a
            // retry raises it to 3 again.
            LoadingFooterHelper.setState(MyActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setState(MyActivity.this, recyclerView, LoadingFooter.LoadingFooterState
                                .NetWorkError, retryListener);
                    }
                }, 1000);
            } else {
                page++;
                loadActivities();
            }
        }
    };

    private void loadActivities() {
        if (UserSession.getInstance().isInitialized()) {
            MineApi mineApi = new MineApi();
            // Example: a load-more sets page to 2, then a refresh sets it to 1. The page-2 reply
            // sees 2 != 1, resets the footer to Normal and returns without touching the list.
            final int requestPage = page;
            // The page number and page size are sent as strings. The size "10" must match the 10
            // that onSuccess compares against to detect the last page.
            mineApi.fetchActivities(page + "", "10", new ApiCallback() {
                @Override
                public void onSuccess(Object responseBody) {
                    if (requestPage != page) {
                        LoadingFooterHelper.setState(MyActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }
                    ActivityListResponse response = (ActivityListResponse) responseBody;
                    if (response.data != null) {
                        List<ActivityData> activityList = response.data;
                        // Refresh branch: a non-empty list replaces the contents and resets a
                        // TheEnd footer to Normal, and an empty one sets error type 3 and leaves
                        // the list as it was.
                        if (refreshLayout.isRefreshing()) {
                            if (activityList != null && activityList.size() > 0) {
                                activities.clear();
                                activities.addAll(activityList);
                                if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                    LoadingFooterHelper.setState(MyActivity.this, recyclerView,
                                            LoadingFooter.LoadingFooterState.Normal);
                                }
                                errorLayout.setErrorType(4);
                            } else {
                                errorLayout.setErrorType(3);
                            }
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        } else {
                            // Append branch, judged only while the footer reads Loading. A full
                            // page of 10 sets the footer to Normal so another load-more can fire,
                            // and fewer than 10 sets TheEnd, which onLoadMore then ignores.
                            // Example: 25 items arrive as pages of 10, 10 and 5, and the third
                            // page sets TheEnd.
                            activities.addAll(activityList);
                            adapter.setActivities(activities);

                            if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading
                                    && activityList.size() == 10) {
                                LoadingFooterHelper.setState(MyActivity.this, recyclerView,
                                        LoadingFooter.LoadingFooterState.Normal);
                            } else if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter
                                    .LoadingFooterState.Loading && activityList.size() < 10) {
                                LoadingFooterHelper.setState(MyActivity.this, recyclerView,
                                        LoadingFooter.LoadingFooterState.TheEnd);
                            }
                        }
                    }
                }

                @Override
                public void onError(Integer errorCode, String errorMsg) {
                    if (requestPage != page) {
                        LoadingFooterHelper.setState(MyActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }
                    // If a refresh fails, error type 1 is set only when nothing is listed. If a
                    // load-more fails, page is decremented and the footer shows NetWorkError with
                    // a retry. In both cases the spinner stops and the server's message is
                    // toasted.
                    if (refreshLayout.isRefreshing()) {
                        if (activities.size() == 0) {
                            errorLayout.setErrorType(1);
                        }
                    } else if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                        page--;
                        LoadingFooterHelper.setState(MyActivity.this, recyclerView, LoadingFooter.LoadingFooterState
                                .NetWorkError, retryListener);
                    }
                    refreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(errorMsg);
                }
            });
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onRequestServerFailed() {
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null if initData never ran, and unregistering a receiver that was never
        // registered would throw.
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
        }
    }

    /**
     * Declared as an inner, non-static class so that onReceive can call onRefresh on this
     * activity.
     */
    class MyActivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myactivity;
    }
}
