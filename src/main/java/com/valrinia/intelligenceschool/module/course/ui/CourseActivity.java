/*
 * Lists a school's courses with pull-to-refresh and a load-more footer, and opens
 * CourseDetailActivity when a row is tapped. initData wires a CourseAdapter over the courses list,
 * wraps it in a WrapperAdapter, and starts onRefresh. onRefresh, the load-more listener and the
 * retry click all end in loadCourses. loadCourses applies results only while refreshLayout reports
 * refreshing, and it replaces the shared list in place, so the adapter, which holds the same list,
 * sees the change. The footer state and the refreshing flag are checked together so that the two
 * loading paths do not overlap.
 */
package com.valrinia.intelligenceschool.module.course.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.CourseData;
import com.valrinia.intelligenceschool.entity.CourseListResponse;
import com.valrinia.intelligenceschool.module.course.adapter.CourseAdapter;
import com.valrinia.intelligenceschool.module.course.api.CourseApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表界面
 */
public class CourseActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, CourseAdapter.OnItemClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private CourseAdapter adapter;
    private String schoolId;
    private String organizationPhone;
    /**
     * The adapter holds this same instance; it is cleared and refilled in place and never
     * reassigned, so the adapter stays bound to it.
     */
    private List<CourseData> courses = new ArrayList<>();

    /**
     * Starts at 1 and is increased before each load-more request or network retry.
     */
    private int pageNum = 1; //页数

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            // Nothing starts while a footer load is running or a pull refresh is active, so at
            // most one of the two paths begins a request.
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }

            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                // 已经到最后一页
                return;
            }

            // When offline, the footer switches to NetWorkError with retryClickListener attached,
            // so tapping it tries again.
            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setFooterState(CourseActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                return;
            }

            LoadingFooterHelper.setFooterState(CourseActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);

            // The page advances only if the footer really entered Loading; the work is posted so
            // it runs after this scroll callback has returned.
            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pageNum++;
                        loadCourses();
                    }
                });
            }
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Loading is shown first even when offline; after the 1000 ms delay it switches back
            // to NetWorkError, so the tap always gives visible feedback.
            LoadingFooterHelper.setFooterState(CourseActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);
            // 网络不可用
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setFooterState(CourseActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                    }
                }, 1000);
            } else {
                // When online, the retry advances the page and loads, just as onLoadMore does.
                pageNum++;
                loadCourses();
            }
        }
    };

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.all_course);

        // Both extras come from the caller: schoolId goes into every course list request, and
        // organizationPhone is only passed on to the detail screen.
        schoolId = getIntent().getStringExtra("schoolId");
        organizationPhone = getIntent().getStringExtra("organizationPhone");

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        adapter = new CourseAdapter(this, courses);
        adapter.setListener(this);
        // The RecyclerView is given the wrapper rather than CourseAdapter itself;
        // LoadingFooterHelper reads and sets the footer through the RecyclerView.
        recyclerView.setAdapter(new WrapperAdapter(adapter));
        refreshLayout.setOnRefreshListener(this);

        // The first load goes through the same path as a user's pull.
        onRefresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, CourseDetailActivity.class);
        // The position indexes courses directly, so a tap on the third row sends courses.get(2).id
        // as "courseId".
        intent.putExtra("courseId", courses.get(position).id);
        intent.putExtra("organizationPhone", organizationPhone);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // setRefreshing(true) must come before loadCourses, because the success handler
                // drops any result while refreshLayout is not refreshing; posting runs both after
                // the current main-thread message.
                refreshLayout.setRefreshing(true);
                adapter.notifyDataSetChanged();
                loadCourses();
            }
        });
    }

    private void loadCourses() {
        CourseApi api = new CourseApi();
        api.fetchCourseList(schoolId, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                CourseListResponse data = (CourseListResponse) o;
                if (data.data != null) {
                    List<CourseData> courses = data.data;
                    // Results are used only during a refresh. A non-empty list replaces the
                    // current items, turns a TheEnd footer back to Normal and sets error type 4.
                    // An empty list sets error type 3 and leaves the old items in place.
                    if (refreshLayout.isRefreshing()) {
                        if (courses != null && courses.size() > 0) {
                            CourseActivity.this.courses.clear();
                            CourseActivity.this.courses.addAll(courses);
                            adapter.notifyDataSetChanged();
                            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                LoadingFooterHelper.setFooterState(CourseActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            }
                            errorLayout.setErrorType(4);
                        } else {
                            errorLayout.setErrorType(3);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onError(Integer errorCode, String errorMsg) {
                // Error type 1 is set only when a refresh fails with nothing listed yet; otherwise
                // the existing items stay and only a toast with errorMsg appears.
                if (refreshLayout.isRefreshing() && courses.size() == 0) {
                    errorLayout.setErrorType(1);
                }
                // The spinner is stopped on every error, whichever path started the request.
                refreshLayout.setRefreshing(false);
                ToastHelper.showShortToast(errorMsg);
            }
        });
    }

    @Override
    protected void onRequestServerFailed() {
        // Whenever this inherited hook is called, the whole list is fetched again through
        // onRefresh.
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        // Layout holding the refreshLayout and recyclerView looked up in initView.
        return R.layout.activity_course;
    }
}
