/*
 * Lists the homework a teacher has sent, ten items per page, with swipe-to-refresh and load-more
 * paging. onRefresh sets page to 1, and loadHomeWorks requests that page from
 * HomeWorkApi.getHomeWorkList. The callback replaces homeWorks while the refresh indicator is on
 * and appends to it otherwise, and it moves the list footer between Normal, Loading, TheEnd and
 * NetWorkError. The scroll and retry listeners increment page before loading, and onError
 * decrements it when a later page fails. A receiver registered in initViews keeps the shared
 * homeWorks list in step with update broadcasts until onDestroyView unregisters it.
 */
package com.valrinia.intelligenceschool.module.homework.ui.fragment;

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
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.HomeWork;
import com.valrinia.intelligenceschool.entity.HomeWorkListResponse;
import com.valrinia.intelligenceschool.module.homework.adapter.HomeWorkAdapter;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
import com.valrinia.intelligenceschool.module.homework.ui.HomeWorkDetailActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class TeacherSendFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, HomeWorkAdapter.OnItemClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HomeWorkAdapter adapter;
    /**
     * The same list object the HomeWorkAdapter was built with. Every load and broadcast changes it
     * in place and then notifies the adapter.
     */
    private List<HomeWork> homeWorks = new ArrayList<>();
    private EmptyLayout errorLayout;
    /**
     * One-based index of the most recently requested page. It goes back to 1 on refresh, and loads
     * compare it with their own request number to detect stale replies.
     */
    private int page = 1;
    private int lastPageSize;
    private HomeWorkListUpdateReceiver receiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_send_homework;
    }


    @Override
    protected void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        errorLayout = (EmptyLayout) findView(R.id.errorLayout);

        // 注册作业列表更新广播
        IntentFilter iFilter = new IntentFilter();
        // Receives the same update action as the received-homework list, and the extras decide how
        // this list reacts.
        iFilter.addAction("action_homeworklist_update");
        receiver = new HomeWorkListUpdateReceiver();
        // The receiver gets only broadcasts from holders of the named permission, and the null
        // handler delivers them on the main thread.
        getActivity().registerReceiver(receiver, iFilter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    @Override
    protected void initData() {
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares homeWorks, so clear, addAll and remove on the list followed by a
        // notify call are what redraw rows.
        adapter = new HomeWorkAdapter(getActivity(), homeWorks);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(new WrapperAdapter(adapter));
        recyclerView.addOnScrollListener(loadMoreListener);
        refreshLayout.setOnRefreshListener(this);
        // The first page load. The posted work inside onRefresh runs once initData has returned.
        onRefresh();
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click restarts loading only in error state 1, the state set when the first
                // page fails with no items shown.
                if (errorLayout.getErrorState() == 1) {
                    errorLayout.setErrorType(2);
                    retry();
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent();
        // The clicked position is used as an index into homeWorks, and the item's id and readFlag
        // go to the detail screen.
        intent.putExtra("id", homeWorks.get(position).id);
        intent.putExtra("readFlag", homeWorks.get(position).readFlag);
        intent.setClass(getActivity(), HomeWorkDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The posted task turns the indicator on, resets page to 1 and loads. Resetting page first
        // turns any outstanding later-page reply into a stale one.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                page = 1;
                adapter.notifyDataSetChanged();
                loadHomeWorks();
            }
        });
    }

    private void loadHomeWorks() {
        if (UserSession.getInstance().isInitialized()) {
            // The page value at request time. If page moves before the reply arrives, the reply is
            // treated as stale.
            final int requestPage = page;
            new HomeWorkApi().getHomeWorkList("" + page, "10"
                    , new ApiCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            HomeWorkListResponse response = (HomeWorkListResponse) data;
                            // A reply for a page that is no longer current is discarded. The
                            // footer is reset only if it is still Loading, so a TheEnd or
                            // NetWorkError footer stays as it is.
                            if (requestPage != page) {
                                if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                                    LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                }
                                return;
                            }
                            if (response.data != null) {
                                List<HomeWork> homeWork = response.data;
                                if (refreshLayout.isRefreshing()) {
                                    // With the indicator on, a non-empty page replaces the whole
                                    // list. An empty page leaves the old items in place and only
                                    // sets the error layout state.
                                    if (homeWork != null && homeWork.size() > 0) {
                                        homeWorks.clear();
                                        homeWorks.addAll(homeWork);
                                        lastPageSize = homeWork.size();
                                        // After a refresh, a footer left at TheEnd from an earlier
                                        // scroll is set back to Normal so paging can continue.
                                        if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                            // 设置 loadmore 的状态
                                            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                        }
                                        errorLayout.setErrorType(4);
                                    } else {
                                        errorLayout.setErrorType(3);
                                    }
                                    adapter.notifyDataSetChanged();
                                    refreshLayout.setRefreshing(false);
                                } else {
                                    // Appends a later page. Exactly 10 items set the footer back
                                    // to Normal, and fewer set TheEnd. For example, 14 items in
                                    // total give pages of 10 and 4, and the second page ends
                                    // paging.
                                    homeWorks.addAll(homeWork);
                                    adapter.setHomeWorks(homeWorks);
                                    if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && homeWork.size() == 10) {
                                        // 设置 loadmore 的状态
                                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                    } else if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && homeWork.size() < 10) {
                                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Integer resultCode, String errMsg) {
                            if (requestPage != page) {
                                if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                                    LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                }
                                return;
                            }
                            // The error layout appears only when a refresh fails with an empty
                            // list. A failed later page shows a footer that can be tapped to retry.
                            if (refreshLayout.isRefreshing() && homeWorks.size() == 0) {
                                errorLayout.setErrorType(1);
                            } else if (requestPage > 1) {
                                page--;
                                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                            }
                            // Stops the indicator and shows the error message for every reply that
                            // is not stale.
                            refreshLayout.setRefreshing(false);
                            ToastHelper.showShortToast(errMsg);
                        }
                    });
        }
    }

    /**
     * The footer state passed in gates loading. Loading, an active refresh and TheEnd all return
     * early. Without a network connection, the footer switches to the retry state and page stays
     * unchanged.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            } else if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            } else {
                if (!NetworkUtils.isNetworkConnected()) {
                    LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    return;
                } else {
                    LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
                    // Loads only if setting the state actually left the footer at Loading. The
                    // increment and request are posted so that they run after this scroll callback
                    // returns.
                    if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                page++;
                                loadHomeWorks();
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Tap handler for the NetWorkError footer. With no network it shows Loading, then switches
     * back to NetWorkError after 1000 ms. Otherwise it requests the page after the one onError
     * stepped back to.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    }
                }, 1000);
            } else {
                page++;
                loadHomeWorks();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消作业列表更新广播
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Reached from the error layout click, and starts over from page 1.
     */
    protected void retry() {
        onRefresh();
    }

    /**
     * 作业信息刷新后接收的广播
     */
    public class HomeWorkListUpdateReceiver extends BroadcastReceiver {

        /**
         * 作业信息刷新后的的回调
         * type_receive: 1 reload, 2 mark read, 3 mark checked, 4 remove
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the extra the type is 1, so a bare broadcast reloads the list. Types outside
            // 1 to 4 do nothing.
            int sendType = intent.getIntExtra("type_receive", 1);
            switch (sendType) {
                case 1:
                    onRefresh();
                    break;
                case 2:
                    String readflag = intent.getStringExtra("id");
                    // Marks every item with the id as read and redraws each one. Unlike the
                    // received list, no unread count is requested here.
                    for (int i = 0; i < homeWorks.size(); i++) {
                        if (homeWorks.get(i).id.equals(readflag)) {
                            homeWorks.get(i).readFlag = "1";
                            adapter.notifyItemChanged(i);
                        }
                    }
                    break;
                case 3:
                    String id = intent.getStringExtra("id");
                    // Sets checkFlag on every match and redraws each row, so the list stays in its
                    // current order.
                    for (int i = 0; i < homeWorks.size(); i++) {
                        if (homeWorks.get(i).id.equals(id)) {
                            homeWorks.get(i).checkFlag = "1";
                            adapter.notifyItemChanged(i);
                        }
                    }
                    break;
                case 4:
                    // While only the first page is in use, the list is reloaded. On later pages,
                    // the first matching item is removed locally and the loop stops.
                    if (page == 1) {
                        onRefresh();
                    } else {
                        String id1 = intent.getStringExtra("id");
                        for (int i = 0; i < homeWorks.size(); i++) {
                            if (homeWorks.get(i).id.equals(id1)) {
                                homeWorks.remove(homeWorks.get(i));
                                adapter.notifyItemRangeRemoved(i, 1);
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }

}
