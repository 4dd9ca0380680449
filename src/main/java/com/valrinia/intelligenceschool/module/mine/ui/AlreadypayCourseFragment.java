/*
 * Shows the user's paid courses in a paged RecyclerView with pull-to-refresh, backed by
 * courseList, which the adapter shares. onRefresh resets page to 1 and loads it, and the scroll
 * listener increments page to append the next one. loadCourses's callbacks then replace or extend
 * the list and move the footer between Normal, Loading, TheEnd and NetWorkError. A failed append
 * rolls page back behind a retry footer. A failed refresh with an empty list turns the error
 * layout into a tap target that refreshes again.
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
import com.valrinia.intelligenceschool.module.mine.adapter.UnpaidCourseAdapter;
import com.valrinia.intelligenceschool.module.mine.api.MineApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class AlreadypayCourseFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, UnpaidCourseAdapter.ItemClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyLayout errorLayout;
    private UnpaidCourseAdapter adapter;
    /**
     * The 1-based page last requested: a refresh sets it to 1, each load-more adds one, and a
     * failed load-more takes one back.
     */
    private int page = 1;
    /**
     * The adapter holds this same list, so clears and appends here show up once it is notified,
     * and onItemClick indexes into it by position.
     */
    private List<CourseData> courseList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.already_course_fragment;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = findView(R.id.refreshLayout);
        recyclerView = findView(R.id.recyclerView);
        errorLayout = findView(R.id.errorLayout);
    }

    @Override
    protected void initData() {
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new UnpaidCourseAdapter(getActivity(), courseList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
        // Starts the first load right away; the refresh work itself is posted and runs after this
        // call returns.
        onRefresh();
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // State 1 is what onError sets when a refresh fails with an empty list; only in
                // that state does a tap switch to type 2 and reload, and other taps are ignored.
                if (errorLayout.getErrorState() == 1) {
                    errorLayout.setErrorType(2);
                    reload();
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
        intent.putExtra("courseId", courseList.get(position).id);
        startActivity(intent);
    }

    private OnLoadMoreListener scrollListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            // A page already loading or a pull-to-refresh under way blocks this listener from
            // starting another request that would move page.
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }
            // TheEnd follows a page shorter than 10, so scrolling stops asking once the last page
            // has come.
            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            }
            // Offline, the footer offers retryListener and page stays unchanged, so a retry asks
            // for the same next page.
            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setState(getActivity(), recyclerView,
                        LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                return;
            } else {
                LoadingFooterHelper.setState(getActivity(), recyclerView,
                        LoadingFooter.LoadingFooterState.Loading);
            }
            // When the Loading state took effect, the increment and fetch are posted to this
            // thread's queue; for example page 2 becomes 3 before loadCourses reads it.
            if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadCourses();
                    }
                };
                new Handler().post(runnable);
            }
        }
    };

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoadingFooterHelper.setState(getActivity(), recyclerView,
                    LoadingFooter.LoadingFooterState.Loading);
            // Loading shows first; if still offline, NetWorkError returns after one second with
            // this same listener, so every tap gives visible feedback.
            if (!NetworkUtils.isNetworkConnected()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setState(getActivity(), recyclerView,
                                LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    }
                };
                new Handler().postDelayed(runnable, 1000);
            } else {
                // Asks again for the page that onError rolled back; for example a failed page 3
                // left page at 2, and this makes it 3 again.
                page++;
                loadCourses();
            }
        }
    };

    @Override
    public void onRefresh() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Must run before loadCourses: the page set here tells a refresh from an append in
                // onSuccess, and onError uses isRefreshing().
                refreshLayout.setRefreshing(true);
                page = 1;
                // courseList is not cleared here; its rows are replaced only when page 1 comes
                // back with courses.
                adapter.notifyDataSetChanged();
                loadCourses();
            }
        };
        new Handler().post(runnable);
    }

    private void loadCourses() {
        // No request is made without an initialized user session, so neither callback runs in that
        // case.
        if (UserSession.getInstance().isInitialized()) {
            MineApi mineApi = new MineApi();
            // page can change before the reply arrives, so both callbacks decide refresh versus
            // append, and rollback, by the page this request asked for.
            final int requestPage = page;
            // Asks for 10 courses per page, the size the append branch compares against.
            mineApi.fetchEnrollmentCourses("2", page + "", "10", new ApiCallback() {
                @Override
                public void onSuccess(Object courseListResponse) {
                    CourseListResponse response = (CourseListResponse) courseListResponse;
                    // With null data, onSuccess changes nothing: the list, footer and spinner stay
                    // as they were.
                    if (response.data != null) {
                        List<CourseData> courses = response.data;
                        // Page 1 replaces the list only when it has courses; an empty first page
                        // keeps the old rows and sets error type 3.
                        if (requestPage == 1) {
                            if (null != courses && courses.size() > 0) {
                                courseList.clear();
                                courseList.addAll(courses);
                                // A successful refresh re-enables paging by turning a TheEnd
                                // footer back to Normal.
                                if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                    LoadingFooterHelper.setState(getActivity(), recyclerView,
                                            LoadingFooter.LoadingFooterState.Normal);
                                }
                                errorLayout.setErrorType(4);
                            } else {
                                errorLayout.setErrorType(3);
                            }
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        } else {
                            courseList.addAll(courses);
                            adapter.setCourses(courseList);
                            // A full page of 10 means more may follow; fewer marks the end
                            if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading
                                    && courses.size() == 10) {
                                LoadingFooterHelper.setState(getActivity(), recyclerView,
                                        LoadingFooter.LoadingFooterState.Normal);
                            } else if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading
                                    && courses.size() < 10) {
                                // For example, a page 3 holding 4 courses sets TheEnd, and after
                                // that onLoadMore returns early.
                                LoadingFooterHelper.setState(getActivity(), recyclerView,
                                        LoadingFooter.LoadingFooterState.TheEnd);
                            }
                        }
                    }
                }

                @Override
                public void onError(Integer status, String info) {
                    if (refreshLayout.isRefreshing()) {
                        // The error layout replaces the list only when a refresh fails with
                        // nothing shown. A failed load-more gives its page back to a retry footer.
                        if (courseList.size() == 0) {
                            errorLayout.setErrorType(1);
                        }
                    }
                    // Only a failed load-more that is still the latest request rolls back:
                    // requestPage 3 with page 3 sets page to 2 and shows the retry footer, while a
                    // failed page 1 leaves page at 1.
                    if (requestPage > 1 && page == requestPage) {
                        page--;
                        LoadingFooterHelper.setState(getActivity(), recyclerView,
                                LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    }
                    // Every error stops the spinner and shows the info text as a toast.
                    refreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(info);
                }
            });
        }
    }

    private void reload() {
        // A reload from the error layout is a full refresh back to page 1.
        onRefresh();
    }
}
