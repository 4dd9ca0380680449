/*
 * Shows the homework a teacher has received as a list that pages in ten items at a time, with
 * swipe-to-refresh and load-more. onRefresh resets page to 1, and loadHomeWorks asks
 * HomeWorkApi.searchHomeWork for that page. The callback replaces homeWorks while the refresh
 * indicator is on and appends to it otherwise, and it moves the list footer between Normal,
 * Loading, TheEnd and NetWorkError. loadMoreListener and retryListener increment page before
 * loading, and a failed later page steps it back. A broadcast receiver, registered in initViews
 * and unregistered in onDestroyView, patches or reloads the shared homeWorks list when homework
 * changes elsewhere.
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
import com.valrinia.intelligenceschool.entity.emall.StringResponse;
import com.valrinia.intelligenceschool.module.homework.adapter.HomeWorkAdapter2;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
import com.valrinia.intelligenceschool.module.homework.ui.TeacherHomeWorkActivity;
import com.valrinia.intelligenceschool.module.homework.ui.TeacherReceivedHomeWorkDetailActivity;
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

public class TeacherReceivedFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, HomeWorkAdapter2.OnItemClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HomeWorkAdapter2 adapter;
    /**
     * Backing list handed to HomeWorkAdapter2, so the adapter reads this same instance. Loads,
     * item clicks and broadcasts all read or change it, and each change is followed by a notify
     * call on the adapter.
     */
    private List<HomeWork> homeWorks = new ArrayList<>();
    private EmptyLayout errorLayout;
    /**
     * One-based number of the last page requested. Refresh sets it to 1, load-more and retry
     * increment it, and a failed later page decrements it.
     */
    private int page = 1;
    /**
     * Size of the first page after a refresh that returned items.
     */
    private int lastPageSize;
    private HomeWorkListUpdateReceiver receiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_received_homework;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        errorLayout = (EmptyLayout) findView(R.id.errorLayout);

        // 注册作业列表更新广播
        IntentFilter iFilter=new IntentFilter();
        // Only broadcasts with this action reach the receiver, and the update intent's extras
        // choose what it does.
        iFilter.addAction("action_homeworklist_update");
        receiver=new HomeWorkListUpdateReceiver();
        // Passing a permission means only senders holding it are delivered. The null scheduler
        // runs onReceive on the main thread, so it can change homeWorks and the adapter directly.
        getActivity().registerReceiver(receiver, iFilter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    @Override
    protected void initData() {
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built on homeWorks itself, so the view updates by changing that list and
        // then calling a notify method.
        adapter = new HomeWorkAdapter2(getActivity(), homeWorks);
        adapter.setOnItemClickListener(this);
        // The list adapter is wrapped before it is set, and the footer state is read and set on
        // recyclerView through LoadingFooterHelper.
        recyclerView.setAdapter(new WrapperAdapter(adapter));
        recyclerView.addOnScrollListener(loadMoreListener);
        refreshLayout.setOnRefreshListener(this);
        // Starts the first load. Because onRefresh posts its work, the load runs after initData
        // returns and the error-layout click handler below is in place.
        onRefresh();
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only error state 1 restarts loading, and it does so through a full refresh. That
                // state is set when a refresh fails with an empty list. Clicks in any other state
                // are ignored.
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
        // The clicked position indexes homeWorks directly, and the detail screen receives that
        // item's id and readFlag.
        intent.putExtra("id", homeWorks.get(position).id);
        intent.putExtra("readFlag", homeWorks.get(position).readFlag);
        intent.setClass(getActivity(), TeacherReceivedHomeWorkDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Defers the reset to a later turn of the current thread's message loop. Setting page to 1
        // also makes any in-flight later-page response stale, because its requestPage no longer
        // equals page.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The callback reads isRefreshing to choose between replacing and appending, so
                // the flag must be set before the request goes out.
                refreshLayout.setRefreshing(true);
                page = 1;
                adapter.notifyDataSetChanged();
                loadHomeWorks();
            }
        });
    }

    private void loadHomeWorks() {
        // Without an initialized session no request is sent, and nothing else changes.
        if (UserSession.getInstance().isInitialized()) {
            // Records the page this request is for. Both callbacks compare it with the current
            // page so that responses overtaken by a refresh or another page change are dropped.
            final int requestPage = page;
            // The page number and page size go as strings. The size 10 is also the threshold that
            // decides whether more pages exist.
            new HomeWorkApi().searchHomeWork("" + page, "10"
                    , new ApiCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // Example of a stale response: page 3 was loading, then the user
                            // pulled to refresh, so page is now 1. The page-3 result is discarded
                            // and the footer is put back to Normal.
                            if (requestPage != page) {
                                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                return;
                            }
                            HomeWorkListResponse response = (HomeWorkListResponse) data;
                            // A null data field leaves the list, the footer and the refresh
                            // indicator as they are.
                            if (response.data != null) {
                                List<HomeWork> homeWork = response.data;
                                if (refreshLayout.isRefreshing()) {
                                    if (homeWork != null && homeWork.size() > 0) {
                                        homeWorks.clear();
                                        homeWorks.addAll(homeWork);
                                        lastPageSize = homeWork.size();
                                        // Clears an earlier TheEnd footer so that load-more works
                                        // again on the reloaded list.
                                        if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                            // 设置 loadmore 的状态
                                            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                        }
                                        errorLayout.setErrorType(4);
                                    } else {
                                        // An empty first page does not clear homeWorks; it only
                                        // changes the error layout state.
                                        errorLayout.setErrorType(3);
                                    }
                                    adapter.notifyDataSetChanged();
                                    refreshLayout.setRefreshing(false);
                                } else {
                                    // Append branch for pages after the first. A full page of 10
                                    // sets the footer back to Normal so scrolling can ask for
                                    // more, and a shorter page sets TheEnd. For 23 items, the
                                    // pages return 10, 10 and 3, and the third page sets TheEnd.
                                    homeWorks.addAll(homeWork);
                                    adapter.setData(homeWorks);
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
                            // Same stale check as in onSuccess, so an old failure never changes
                            // the current page.
                            if (requestPage != page) {
                                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                return;
                            }
                            // The error layout replaces the list only when a refresh fails with
                            // nothing loaded. Otherwise the current items stay, and a failed page
                            // load puts the footer in NetWorkError so the page can be retried.
                            if (refreshLayout.isRefreshing() && homeWorks.size() == 0) {
                                errorLayout.setErrorType(1);
                            } else if (!refreshLayout.isRefreshing() && LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                                // Undoes the increment made before the load, so the retry
                                // listener's page++ asks for the same page again. For example, if
                                // page 3 fails, page drops to 2, and a tap on the footer requests
                                // page 3.
                                page--;
                                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                            }
                            // Every error that is not stale stops the refresh indicator and shows
                            // the server's message.
                            refreshLayout.setRefreshing(false);
                            ToastHelper.showShortToast(errMsg);
                        }
                    });
        }
    }

    /**
     * Called from scrolling with the current footer state. It does nothing while a page or a
     * refresh is loading, or after TheEnd. Offline, it shows the retry footer without changing
     * page.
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
                    // The increment and load are posted only if the footer now reports Loading,
                    // and posting lets the current scroll callback finish first.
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
     * Runs when the NetWorkError footer is tapped. Offline, it shows Loading for one second and
     * then goes back to NetWorkError with itself as the listener. Online, it increments page and
     * loads, which relies on onError having stepped page back.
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
        if(receiver!=null){
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Called by the error layout's click handler, and reloads the list from page 1.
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
            // A missing type_receive defaults to 1, a full reload. Values other than 1 to 4 fall
            // through the switch and are ignored.
            int sendType = intent.getIntExtra("type_receive", 1);
            switch (sendType) {
                case 1:
                    onRefresh();
                    break;
                case 2:
                    String readflag = intent.getStringExtra("id");
                    // Every item whose id matches is marked read, and each match triggers its own
                    // unread-count request.
                    for (int i = 0; i < homeWorks.size(); i++) {
                        if (homeWorks.get(i).id.equals(readflag)) {
                            homeWorks.get(i).readFlag = "1";
                            adapter.notifyItemChanged(i);
                            refreshUnreadState();
                        }
                    }
                    break;
                case 3:
                    String id = intent.getStringExtra("id");
                    // Every matching item gets checkFlag set to "1" and is redrawn in place.
                    for (int i = 0; i < homeWorks.size(); i++) {
                        if (homeWorks.get(i).id.equals(id)) {
                            homeWorks.get(i).checkFlag = "1";
                            adapter.notifyItemChanged(i);
                        }
                    }
                    break;
                case 4:
                    // On page 1 the whole list is reloaded from the server. Beyond page 1, only
                    // the first item with the id is removed locally, and the items after it shift
                    // up by one.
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

    /**
     * Requests the unread count from the server. A count of 0 hides unreadView on the host
     * activity, and any other value shows it. The host must be a TeacherHomeWorkActivity and
     * resp.data must parse as an int. Errors from the request are ignored.
     */
    private void refreshUnreadState() {
        if (UserSession.getInstance().isInitialized()) {
            new HomeWorkApi().getUnreadCount(new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    StringResponse resp = (StringResponse) data;
                    // 获取未读数量，更改未读提示图标
                    int unread = Integer.parseInt(resp.data);
                    if (unread == 0) {
                        ((TeacherHomeWorkActivity) getActivity()).unreadView.setVisibility(View.INVISIBLE);
                    } else {
                        ((TeacherHomeWorkActivity) getActivity()).unreadView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Integer result, String msgError) {
                }
            });
        }
    }
}
