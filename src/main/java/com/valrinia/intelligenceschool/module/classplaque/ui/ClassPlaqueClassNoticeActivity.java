/*
 * Shows the session head teacher's class notices as a list paged ten at a time, with
 * pull-to-refresh, scroll-to-load-more and a button that opens the editor. onRefresh resets
 * pageIndex to 1 and loadNotices fetches the current page. The callback tells a refresh from a
 * load-more by whether the swipe layout is still refreshing: a refresh replaces the list and a
 * load-more appends to it. The notices list is shared with the adapter, so each change to it is
 * followed by an adapter notification. Two broadcast receivers, registered in initData and
 * unregistered in onDestroy, reload or trim the list when a notice is created, edited or deleted
 * elsewhere.
 */
package com.valrinia.intelligenceschool.module.classplaque.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.classplaque.ClassNoticeData;
import com.valrinia.intelligenceschool.entity.classplaque.ClassNoticeListDataResponse;
import com.valrinia.intelligenceschool.module.announcement.ui.AnnouncementDetailActivity;
import com.valrinia.intelligenceschool.module.classplaque.adapter.ClassNoticeAdapter;
import com.valrinia.intelligenceschool.module.classplaque.api.ClassPlaqueApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class ClassPlaqueClassNoticeActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ClassNoticeAdapter.NoticeItemListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ClassNoticeAdapter noticeAdapter;
    private String classId;

    /**
     * 1-based number of the last requested page. Load-more increments it before requesting, a
     * refresh resets it to 1, and a failed load-more decrements it so that a retry asks for the
     * same page again.
     */
    private int pageIndex = 1;

    /**
     * Backing list handed to the adapter at construction. It is changed in place, and the same
     * instance is passed again to updateData.
     */
    private ArrayList<ClassNoticeData> notices = new ArrayList<>();
    private ClassNoticeListUpdateReceiver listUpdateReceiver;

    private ClassNoticeDeleteOrEditReceiver deleteOrEditReceiver;

    class ClassNoticeDeleteOrEditReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            // 10: remove the deleted notice, 11: reload after an edit
            switch (type) {
                case 10:
                    String noticeId = intent.getStringExtra("noticeId");
                    // Only the first notice whose id matches is removed. Notices with an empty id
                    // are skipped, and a missing noticeId extra never matches because equals(null)
                    // is false.
                    for (int i = 0; i < notices.size(); i++) {
                        if (!TextUtils.isEmpty(notices.get(i).noticeId) && notices.get(i).noticeId.equals(noticeId)) {
                            notices.remove(notices.get(i));
                            // Emptying the list sets error type 3, the same state that a refresh
                            // returning no rows sets.
                            if (notices.size() == 0) {
                                errorLayout.setErrorType(3);
                            }
                            // Only the single row at index i is reported as removed. The loop
                            // breaks right after, so the shifted indices are never read.
                            noticeAdapter.notifyItemRangeRemoved(i, 1);
                            break;
                        }
                    }
                    break;
                case 11:
                    onRefresh();
                    break;
            }

        }
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            // Load-more is ignored while a page is already loading, while a pull-to-refresh is
            // running, or after the last page has been reached.
            if (state == LoadingFooter.LoadingFooterState.Loading) {
                return;
            } else if (swipeRefreshLayout.isRefreshing()) {
                return;
            } else if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            } else {
                // When offline, no request is sent; the footer shows a network error with a retry
                // button wired to retryClickListener.
                if (!NetworkUtils.isNetworkConnected()) {
                    LoadingFooterHelper.setFooterStateWithRetry(ClassPlaqueClassNoticeActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                } else {
                    LoadingFooterHelper.setFooterState(ClassPlaqueClassNoticeActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);
                    // The request is posted to a Handler only if the footer actually entered
                    // Loading. pageIndex is advanced inside the posted task, so the request for
                    // page 2 goes out with pageIndex already at 2.
                    if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                pageIndex++;
                                loadNotices();
                            }
                        });
                    }
                }
            }
        }
    };
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry sets the footer to Loading first. If the device is still offline, the error
            // footer comes back after a one-second delay, so Loading stays visible for that
            // second.
            LoadingFooterHelper.setFooterState(ClassPlaqueClassNoticeActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setFooterStateWithRetry(ClassPlaqueClassNoticeActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                    }
                }, 1000);
            } else {
                // A failed load-more decremented pageIndex, so incrementing here repeats the same
                // page. For example, a failure on page 3 leaves pageIndex at 2, and retry asks for
                // page 3 again.
                pageIndex++;
                loadNotices();
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_plaque_class_notice;
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("班级公告");
        // classId is read once from the session's head-teacher data, and every page request uses
        // it.
        classId = UserSession.getInstance().getHeadTeacherData().classId;

        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("发布");
        tvRight.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        noticeAdapter = new ClassNoticeAdapter(this, notices);
        noticeAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(noticeAdapter);

        recyclerView.addOnScrollListener(loadMoreListener);
        swipeRefreshLayout.setOnRefreshListener(this);
        // onRefresh posts its work, so the first request starts only after initData returns and
        // both receivers are registered.
        onRefresh();

        listUpdateReceiver = new ClassNoticeListUpdateReceiver();
        IntentFilter filter = new IntentFilter("action_class_notice_list_update");
        // Both receivers accept only senders that hold the permission given as the third argument;
        // the editor sends its broadcasts with that same permission.
        registerReceiver(listUpdateReceiver, filter, "com.eleeda.define.permission.broadcast.receiver", null);

        deleteOrEditReceiver = new ClassNoticeDeleteOrEditReceiver();
        IntentFilter filter1 = new IntentFilter("action_class_notice_delete_or_edit");
        registerReceiver(deleteOrEditReceiver, filter1, "com.eleeda.define.permission.broadcast.receiver", null);

    }

    class ClassNoticeListUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type extra defaults to 1, so a list-update broadcast without a type also
            // triggers a refresh.
            int type = intent.getIntExtra("type", 1);
            if (type == 1) {
                onRefresh();
            }
        }
    }

    private void loadNotices() {
        if (UserSession.getInstance().isInitialized()) {
            ClassPlaqueApi api = new ClassPlaqueApi();
            // requestPage records the page at call time. A response whose page no longer matches
            // pageIndex is dropped and only resets the footer to Normal; for example, a page-3
            // load-more answered after a refresh has reset the page to 1.
            final int requestPage = pageIndex;
            api.loadClassNotices(classId, pageIndex + "", 10 + "", new ApiCallback() {
                @Override
                public void onSuccess(final Object object) {
                    if (requestPage != pageIndex) {
                        LoadingFooterHelper.setFooterState(ClassPlaqueClassNoticeActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }
                    ClassNoticeListDataResponse response = (ClassNoticeListDataResponse) object;
                    List<ClassNoticeData> data = response.data;


                    // A still-spinning refresh layout marks this response as page 1. The list is
                    // replaced only when rows came back, and a footer left at TheEnd by earlier
                    // scrolling is reset so that load-more works again.
                    if (swipeRefreshLayout.isRefreshing()) {
                        if (data != null && data.size() > 0) {
                            notices.clear();
                            notices.addAll(data);
                            LoadingFooter.LoadingFooterState loadingFooterState = LoadingFooterHelper.getFooterState(recyclerView);
                            if (loadingFooterState == LoadingFooter.LoadingFooterState.TheEnd) {
                                LoadingFooterHelper.setFooterState(ClassPlaqueClassNoticeActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            }
                            errorLayout.setErrorType(4);
                        } else {
                            // An empty or null first page leaves notices as it was and sets error
                            // type 3.
                            errorLayout.setErrorType(3);
                        }
                        noticeAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    } else {

                        notices.addAll(data);
                        noticeAdapter.updateData(notices);
                        LoadingFooter.LoadingFooterState loadingFooterState = LoadingFooterHelper.getFooterState(recyclerView);
                        // The footer follows the page size. A full page of 10 means more may
                        // follow, so the footer goes to Normal; fewer than 10 means the last page,
                        // so it goes to TheEnd. For example, 23 notices arrive as pages of 10, 10
                        // and 3, and page 3 ends paging.
                        if ((loadingFooterState == LoadingFooter.LoadingFooterState.Loading) && (data.size() == 10)) {
                            LoadingFooterHelper.setFooterState(ClassPlaqueClassNoticeActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        } else if ((loadingFooterState == LoadingFooter.LoadingFooterState.Loading) && (data.size() < 10)) {
                            LoadingFooterHelper.setFooterState(ClassPlaqueClassNoticeActivity.this, recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                        }
                    }
                }

                @Override
                public void onError(final Integer status, final String msg) {
                    if (requestPage != pageIndex) {
                        LoadingFooterHelper.setFooterState(ClassPlaqueClassNoticeActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }
                    // A failed refresh sets error type 1 only when nothing is listed yet, so old
                    // rows stay visible. A failed load-more rolls back pageIndex and shows the
                    // retry footer.
                    if (swipeRefreshLayout.isRefreshing()) {
                        if (notices.size() == 0) {
                            errorLayout.setErrorType(1);
                        }
                    } else {
                        pageIndex--;
                        LoadingFooterHelper.setFooterStateWithRetry(ClassPlaqueClassNoticeActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(msg);
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos is used directly as an index into notices, the same list the adapter was built with.
        Intent intent = new Intent(this, AnnouncementDetailActivity.class);
        intent.putExtra("noticeId", notices.get(pos).noticeId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvRight) {
            Intent intent = new Intent(this, ClassPlaqueEditClassNoticeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // setRefreshing(true) runs before loadNotices inside the posted task, because the success
        // and error callbacks use isRefreshing() to tell a refresh from a load-more.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                pageIndex = 1;
                noticeAdapter.notifyDataSetChanged();
                loadNotices();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover a destroy that happens before initData has registered the
        // receivers.
        if (listUpdateReceiver != null) {
            unregisterReceiver(listUpdateReceiver);
        }

        if (deleteOrEditReceiver != null) {
            unregisterReceiver(deleteOrEditReceiver);
        }

    }


}
