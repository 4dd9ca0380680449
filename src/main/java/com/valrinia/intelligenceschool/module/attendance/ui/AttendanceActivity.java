/*
 * Shows a user's attendance records as a paged list with pull-to-refresh and a load-more footer.
 * Refresh resets pageNum to 1 and replaces cardList; scrolling to the footer raises pageNum and
 * appends the next page, each page requested with a size of 10. Both paths go through
 * loadCardList. Its callbacks use refreshLayout.isRefreshing() to tell a refresh from a load-more,
 * and they drop any reply whose page no longer matches pageNum. Tapping a row that has a photo
 * opens AttendanceDetailActivity with that photo.
 */
package com.valrinia.intelligenceschool.module.attendance.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.SwipeCardInfo;
import com.valrinia.intelligenceschool.entity.SwipeCardInfoListResponse;
import com.valrinia.intelligenceschool.module.attendance.adapter.AttendanceAdapter;
import com.valrinia.intelligenceschool.module.attendance.api.CardSignListApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤记录
 */
public class AttendanceActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, AttendanceAdapter.AttendanceItemClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AttendanceAdapter adapter;
    /**
     * Backing list shared with AttendanceAdapter; the callbacks change it in place and then notify
     * the adapter.
     */
    private List<SwipeCardInfo> cardList = new ArrayList<>();// 考勤记录列表

    /**
     * Page most recently requested: refresh resets it to 1, load-more and retry raise it, and a
     * failed load-more lowers it again.
     */
    private int pageNum = 1;
    private String userId = UserSession.getInstance().getLoginUser().userId;

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.attendance_record);
        // The intent's "userId" replaces the session user's ID set in the field initializer, so
        // the list can show another user's records.
        userId = getIntent().getStringExtra("userId");

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AttendanceAdapter(this, cardList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(new WrapperAdapter(adapter));
        // Scroll events reach loadMoreListener, which decides whether to fetch the next page.
        recyclerView.addOnScrollListener(loadMoreListener);

        refreshLayout.setOnRefreshListener(this);
        // Loads the first page at once, with the spinner showing.
        onRefresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes cardList directly; a row without a photo ignores the tap.
        SwipeCardInfo cardInfo = cardList.get(position);
        if (!TextUtils.isEmpty(cardInfo.photo)) {
            Intent intent = new Intent(this, AttendanceDetailActivity.class);
            intent.putExtra("photo", cardInfo.photo);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is set before posting because loadCardList's callbacks treat a showing
        // spinner as meaning this reply is a refresh.
        refreshLayout.setRefreshing(true);
        // The reset and load run on a later turn of the main thread's message queue, after the
        // current call returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Resetting pageNum also makes any load-more reply still in flight stale, so its
                // callback discards it.
                pageNum = 1;
                adapter.notifyDataSetChanged();
                loadCardList();
            }
        });
    }

    private void loadCardList() {
        // Without a login token no request is made; only the spinner is stopped.
        if (UserSession.getInstance().getLoginUser().token != null) {
            CardSignListApi api = new CardSignListApi();
            // Captures the page this request is for, so the callbacks can detect a reply overtaken
            // by a refresh. For example, page 3 is requested, then a refresh sets pageNum to 1;
            // the page-3 reply is dropped and the footer is reset to Normal.
            final int requestPage = pageNum;
            api.fetchCardSignList(userId, pageNum + "", "10", new ApiCallback() {
                @Override
                public void onSuccess(Object model) {
                    if (requestPage != pageNum) {
                        LoadingFooterHelper.setState(AttendanceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }
                    SwipeCardInfoListResponse response = (SwipeCardInfoListResponse)model;
                    if (response.data != null) {
                        List<SwipeCardInfo> list = response.data;
                        // A showing spinner marks this reply as a refresh. Rows replace the list,
                        // and a footer left at TheEnd is set back to Normal so paging can resume.
                        if (refreshLayout.isRefreshing()) {
                            if (list != null && list.size() > 0) {
                                cardList.clear();
                                cardList.addAll(list);
                                if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                    LoadingFooterHelper.setState(AttendanceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                }
                                // Error type 4 is set when rows arrive, and 3 when the first page
                                // comes back empty.
                                errorLayout.setErrorType(4);
                            } else {
                                errorLayout.setErrorType(3);
                            }

                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        } else {
                            // Load-more path: the new rows are appended to those already shown.
                            cardList.addAll(list);
                            adapter.updateData(cardList);

                            // A full page keeps paging open and a short one ends it. With 10 rows
                            // the footer goes back to Normal; with 7 rows it goes to TheEnd, so
                            // onLoadMore stops asking.
                            if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading
                                    && list.size() == 10) {
                                LoadingFooterHelper.setState(AttendanceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            } else if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading
                                    && list.size() < 10) {
                                LoadingFooterHelper.setState(AttendanceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                            }

                        }
                    } else {
                        // With no data in the reply only the spinner is stopped; the list and the
                        // footer stay as they were.
                        refreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onError(Integer code, String message) {
                    if (requestPage != pageNum) {
                        LoadingFooterHelper.setState(AttendanceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }
                    // A failed load-more undoes its page increment, so a retry, which increments
                    // again, asks for the same page. For example, page 3 fails, pageNum drops to
                    // 2, and the retry raises it back to 3.
                    if (!refreshLayout.isRefreshing()
                            && LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                        pageNum--;
                        LoadingFooterHelper.setState(AttendanceActivity.this, recyclerView,
                                LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                    }
                    // Error type 1 is set only when a refresh fails with nothing shown; the toast
                    // below is suppressed in that state.
                    if (refreshLayout.isRefreshing() && cardList.size() == 0) {
                        errorLayout.setErrorType(1);
                    }

                    refreshLayout.setRefreshing(false);

                    if (errorLayout.getErrorState() != 1) {
                        ToastHelper.showShortToast(getString(R.string.tip_network_error));
                    }
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onRequestServerFailed() {
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attendance;
    }

    /**
     * Fires on scroll. It starts a page load only when the footer is neither Loading nor TheEnd
     * and no refresh is running, so a load-more does not start during a refresh.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {

            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }

            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            }
            // loading more
            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setState(AttendanceActivity.this, recyclerView,
                        LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                return;
            }

            LoadingFooterHelper.setState(AttendanceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);

            if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The increment happens inside the posted runnable, just before
                        // loadCardList reads pageNum for the request.
                        pageNum++;
                        loadCardList();
                    }
                });
            }
        }
    };

    /**
     * Footer retry shows Loading first. If still offline, it reverts to the error footer after
     * 1000 ms so the user sees the attempt and can tap again.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoadingFooterHelper.setState(AttendanceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        LoadingFooterHelper.setState(AttendanceActivity.this, recyclerView,
                                LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                    }
                }, 1000);
                return;
            }
            // In each path that shows this footer, pageNum already points at the last loaded page:
            // onError lowers it, and the offline check never raised it. Incrementing therefore
            // asks again for the page that failed.
            pageNum++;
            loadCardList();
        }
    };
}
