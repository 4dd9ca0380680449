/*
 * Lists courses from MineApi.fetchEnrollmentCourses, called with "1" as the first argument, in
 * pages of pageSize, with pull-to-refresh and load-more on scroll. onRefresh resets pageIndex to 1
 * and bumps requestSerial, then calls loadCourses. Scrolling to the end, or tapping the retry
 * footer, increments pageIndex and calls loadCourses for the next page. Each request captures
 * requestSerial, and its callbacks return early if a refresh has happened since. Whether a
 * response replaces or appends to courseList depends on whether the refresh spinner is showing,
 * and the loading footer state records whether more pages may follow.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.CourseData;
import com.valrinia.intelligenceschool.entity.CourseListResponse;
import com.valrinia.intelligenceschool.module.course.ui.CourseDetailActivity;
import com.valrinia.intelligenceschool.module.mine.adapter.CoursePayAdapter;
import com.valrinia.intelligenceschool.module.mine.api.MineApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class UnpayCourseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CoursePayAdapter.PayCourseClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * One-based page number: reset to 1 on refresh, incremented before each next-page request, and
     * decremented again when that request fails.
     */
    private int pageIndex = 1;
    /**
     * Bumped by each refresh. A response to a request made before the latest refresh is dropped.
     */
    private int requestSerial;
    private CoursePayAdapter adapter;
    private List<CourseData> courseList = new ArrayList<>();
    private EmptyLayout errorLayout;
    /**
     * Besides being sent as the request size, this is the cutoff for the footer: a page of exactly
     * 10 items leaves loading more open, and a shorter one ends it.
     */
    private static final int pageSize = 10;
    @Override
    protected void initViews(View contentView) {
        this.refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        this.recyclerView = (RecyclerView) findView(R.id.recyclerView);
        this.errorLayout = (EmptyLayout) findView(R.id.errorLayout);
    }

    @Override
    protected void initData() {
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new CoursePayAdapter(getActivity(), courseList);
        adapter.setOnItemClickListener(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
        // The first load goes through onRefresh, so the first page takes the refresh (replace)
        // branch in loadCourses.
        onRefresh();
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only error state 1 reacts to a tap; onError sets it when a refresh fails with an
                // empty list. The tap switches to state 2 and refreshes.
                if (errorLayout.getErrorState() == 1) {
                    errorLayout.setErrorType(2);
                    reloadData();
                }
            }
        });
    }

    private OnLoadMoreListener scrollListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            // Nothing is started while a page load or a refresh is in flight, so pageIndex cannot
            // be bumped twice for one page.
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }
            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            }
            // When offline the footer offers a retry and pageIndex is left unchanged.
            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                return;
            }
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                // The increment and the request are posted to the main thread's queue rather than
                // run inside the scroll callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        loadCourses();
                    }
                });
            }
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The footer shows Loading first. If the device is still offline, the error footer
            // comes back after 1000 ms, so the tap gives visible feedback.
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState
                                .NetWorkError, retryClickListener);
                    }
                }, 1000);
            } else {
                // onError has already undone the failed increment, so this asks for the same page
                // again. For example, if page 3 fails, pageIndex drops to 2 and the retry sets it
                // back to 3.
                pageIndex++;
                loadCourses();
            }
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
        // The position indexes courseList directly, since the adapter was built on that list.
        intent.putExtra("courseId", courseList.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on inside the posted runnable before loadCourses runs. The
        // callbacks rely on isRefreshing() being true to choose replace over append.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                pageIndex = 1;
                // Invalidates any request already sent, so its late response cannot append to or
                // reset the refreshed list.
                requestSerial++;
                // A pending page request is dropped, so its Loading footer goes back to Normal.
                if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                    LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                }
                adapter.notifyDataSetChanged();
                loadCourses();
            }
        });
    }

    private void loadCourses() {
        // No request is made without an initialized session.
        if (UserSession.getInstance().isInitialized()) {
            MineApi mineApi = new MineApi();
            // Captured so the callbacks can tell whether a refresh has happened since this request
            // was sent.
            final int serial = requestSerial;
            mineApi.fetchEnrollmentCourses("1", pageIndex + "", pageSize + "", new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    // A stale response is dropped without touching the list, footer or spinner.
                    if (serial != requestSerial) {
                        return;
                    }
                    CourseListResponse classListResponse = (CourseListResponse) response;
                    if (classListResponse.data != null) {
                        final List<CourseData> data = classListResponse.data;
                        // A showing spinner marks this as the refresh response for page 1;
                        // otherwise it is a next page.
                        if (refreshLayout.isRefreshing()) {
                            if (data != null && data.size() > 0) {
                                courseList.clear();
                                courseList.addAll(data);
                                // Fresh data reopens loading more if an earlier page had marked
                                // the end.
                                if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                    LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                }
                                errorLayout.setErrorType(4);
                            } else {
                                // An empty refresh result sets error type 3 without clearing
                                // courseList.
                                errorLayout.setErrorType(3);
                            }
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        } else {
                            // The next page is appended to the items already loaded.
                            courseList.addAll(data);
                            adapter.setCourses(courseList);
                            // For example, a next page of 10 items returns the footer to Normal so
                            // scrolling can load more, while a page of 4 sets TheEnd and
                            // onLoadMore stops requesting.
                            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && data.size() == pageSize) {
                                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            } else if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && data.size() < pageSize) {
                                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                            }
                        }
                    }
                }

                @Override
                public void onError(Integer code, String message) {
                    // Errors from requests superseded by a refresh are ignored entirely, including
                    // their toast.
                    if (serial != requestSerial) {
                        return;
                    }
                    // The error layout appears only when a refresh fails with nothing listed.
                    // Otherwise existing items stay and the toast shows.
                    if (refreshLayout.isRefreshing() && courseList.size() == 0) {
                        errorLayout.setErrorType(1);
                    }
                    // A failed page request undoes its increment and offers a retry footer.
                    if (!refreshLayout.isRefreshing() && LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                        // For example, if page 4 fails, pageIndex goes back to 3, so the next
                        // scroll or retry asks for page 4 again.
                        pageIndex--;
                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                    }
                    // The spinner is stopped on every error that was not dropped as stale, and the
                    // message is always shown as a toast.
                    refreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(message);
                }
            });
        }
    }

    /**
     * Reloading after an error is the same as a pull-to-refresh: page 1, a new serial and the
     * replace branch.
     */
    private void reloadData() {
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.unpay_course_fragment;
    }
}
