/*
 * Shows one page-by-page list of dormitory students, filtered by the state passed in the "isIn"
 * argument, with pull-to-refresh and scroll-to-load-more. Both paths end in loadStudents, which
 * reads the shared page counter and the spinner state when it sends the request. The spinner state
 * decides whether the reply replaces the list or is appended to it. The footer state and the
 * spinner act as guards, so that a load-more and a refresh cannot move the page counter out of
 * step. Each reply also sets the count shown in the host activity's tab title, and tapping a
 * student opens the attendance screen for that student.
 */
package com.valrinia.intelligenceschool.module.dormitorymanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.AllDormitoryAttendanceDetailResponse;
import com.valrinia.intelligenceschool.entity.DormitoryStudentData;
import com.valrinia.intelligenceschool.module.attendance.ui.AttendanceActivity;
import com.valrinia.intelligenceschool.module.dormitorymanager.api.DormitoryAttendanceApi;
import com.valrinia.intelligenceschool.module.dormitorymanager.adapter.DormitoryStudentSimpleAdapter;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists students and handles refresh and item-click events; the host activity must be a
 * DormitoryAttendanceDetailActivity, because replies cast it to set tab titles.
 */
public class DormitoryStudentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, DormitoryStudentSimpleAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private DormitoryStudentSimpleAdapter adapter;
    /**
     * This list object is handed to the adapter and then changed in place, so the adapter must be
     * notified after each change.
     */
    private List<DormitoryStudentData> students = new ArrayList<>();
    /**
     * One-based page number sent with each request: refresh resets it to 1, load-more raises it
     * first, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Sent to the API and the adapter; the values 0 and 1 choose which tab title, index 1 or index
     * 0, gets the count.
     */
    private int dormitoryState;
    private EmptyLayout errorLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dormitory_student;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        errorLayout = (EmptyLayout) findView(R.id.errorLayout);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 when the key is absent.
        dormitoryState = bundle.getInt("isIn");
        //设置进度指示器颜色，可添加多个，循环转动
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new DormitoryStudentSimpleAdapter(getActivity(), students, dormitoryState);
        adapter.setOnItemClickListener(this);
        // The adapter is given wrapped, and the footer helpers below read and set the footer state
        // through the RecyclerView.
        recyclerView.setAdapter(new WrapperAdapter(adapter));
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
        // The first load goes through onRefresh, so it counts as a refresh and fills the list from
        // page 1.
        onRefresh();
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorLayout.getErrorState() == 1) {  // 加载出错时点击重新加载
                    errorLayout.setErrorType(2);
                    reload();
                }
            }
        });
    }

    /**
     * Does nothing until the user session is initialized, and asks the server for page `page` with
     * a page size of 10.
     */
    private void loadStudents() {
        if (UserSession.getInstance().isInitialized()) {
            // Snapshots taken when the request is sent; the callbacks compare them with the live
            // fields to spot replies that are out of date.
            final int requestPage = page;
            final boolean isRefresh = refreshLayout.isRefreshing();
            new DormitoryAttendanceApi().getAllAttendanceDetail(page + "", "10", dormitoryState, new ApiCallback() {

                @Override
                public void onSuccess(Object object) {
                    // Any object passed to onSuccess is assumed to be this response type.
                    ArrayList<DormitoryStudentData> dataList = ((AllDormitoryAttendanceDetailResponse) object).data.dataList;
                    // A page requested before the latest refresh is dropped.
                    if (!isRefresh && requestPage != page) {
                        // Resetting the footer lets scrolling trigger a load-more again after a
                        // stale reply is dropped.
                        LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }

                    // 判断是否是刷新
                    if (isRefresh) {
                        // A response is a refresh only if the spinner was on when it was requested.
                        // onRefresh turns it on before loading, and load-more never starts while
                        // it is on.
                        if (dataList != null && dataList.size() > 0) {
                            students.clear();
                            students.addAll(dataList);
                            // A refresh brings back the first page, so a footer left at the end
                            // state would block load-more for good.
                            if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            }
                            errorLayout.setErrorType(4);
                            if (getActivity() != null) {
                                // The title shows the size of this first page; with 7 items, the
                                // count in parentheses is 7.
                                if(dormitoryState == 0){
                                    ((DormitoryAttendanceDetailActivity)getActivity()).setPageTitle(1,"离宿("+students.size()+")");
                                }else if(dormitoryState == 1){
                                    ((DormitoryAttendanceDetailActivity)getActivity()).setPageTitle(0,"在宿("+students.size()+")");

                                }
                            }
                        } else {
                            // An empty or null first page leaves students untouched and sets the
                            // title count to zero.
                            errorLayout.setErrorType(3);
                            DormitoryAttendanceDetailActivity activity = (DormitoryAttendanceDetailActivity) getActivity();
                            if (null != activity) {
                                if(dormitoryState == 0){
                                    ((DormitoryAttendanceDetailActivity)getActivity()).setPageTitle(1,"离宿(0)");
                                }else if(dormitoryState == 1){
                                    ((DormitoryAttendanceDetailActivity)getActivity()).setPageTitle(0,"在宿(0)");
                                }
                            }
                        }
                        // Runs for both the filled and the empty case, before the spinner is
                        // turned off.
                        adapter.notifyDataSetChanged();
                        // 加载完成结束刷新状态
                        refreshLayout.setRefreshing(false);
                    } else {
                        // Load-more appends the new page after the rows already shown.
                        students.addAll(dataList);
                        adapter.setStudents(students);
                        // A full page of 10 sets the footer back to normal so the next page can be
                        // requested, and a shorter page ends paging. For example, 7 rows set the
                        // end state.
                        if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && dataList.size() == 10) {
                            LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        } else if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && dataList.size() < 10) {
                            LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                        }
                    }
                }

                @Override
                public void onError(Integer code, String error) {
                    if (!isRefresh && requestPage != page) {
                        LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        return;
                    }
                    // Only a load-more that is still showing the loading footer is rolled back. If
                    // page 3 fails, the counter goes back to 2, and the next scroll raises it to 3
                    // again.
                    if (!isRefresh && LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                        // A failed load-more keeps the same page so that it is requested again.
                        page--;
                        LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    }
                    // 判断是否取消刷新
                    if (refreshLayout.isRefreshing() && students.size() == 0) {
                        errorLayout.setErrorType(1);
                    }
                    // 加载完成结束刷新状态
                    refreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(error);
                    // On any current error, the tab title shows no count.
                    DormitoryAttendanceDetailActivity activity = (DormitoryAttendanceDetailActivity) getActivity();
                    if (null != activity) {
                        if(dormitoryState == 0){
                            ((DormitoryAttendanceDetailActivity)getActivity()).setPageTitle(1,"离宿");
                        }else if(dormitoryState == 1){
                            ((DormitoryAttendanceDetailActivity)getActivity()).setPageTitle(0,"在宿");
                        }
                    }

                }
            });
        }
    }


    @Override
    public void onRefresh() {
        // Posted to the main thread. The spinner must already be on when loadStudents runs,
        // because loadStudents records it to tell a refresh from a load-more.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //实现了这个方法才真正开始刷新任务
                refreshLayout.setRefreshing(true);
                // The counter is reset before loadStudents reads it, so the refresh always asks
                // for page 1.
                page = 1;
                adapter.notifyDataSetChanged();
                loadStudents();
            }
        });
    }

    /**
     * Called by the error layout after a failed first load.
     */
    private void reload() {
        onRefresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes straight into students. If the entry is null, the screen opens
        // without a userId extra.
        DormitoryStudentData student = students.get(position);
        Intent intent1 = new Intent(getActivity(), AttendanceActivity.class);
        if (student != null) {
            intent1.putExtra("userId", student.userId);
        }
        startActivity(intent1);
    }

    /**
     * RecyclerView滑动监听器，用于处理加载更多
     */
    private OnLoadMoreListener scrollListener = new OnLoadMoreListener() {
        // The footer helper passes its current state in; this method moves it to the loading or
        // network-error state.
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            // Ignored while a load or refresh is in progress. This keeps page from advancing twice.
            // A refresh can still start during a load; loadStudents drops that page's late reply.
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            } else if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                // 已经全部加载完
                return;
            }

            // 没有网络显示网络错误FooterView
            if (!NetworkUtils.isNetworkConnected()) {
                // Without a network, the footer shows an error with retryClickListener attached,
                // and the page counter is left alone.
                LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                return;
            }

            // 有网络则显示正在加载FooterView，加载完成通知Adapter
            LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            // 加载数据，判断是否继续加载
            if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Raised inside the posted runnable, just before loadStudents reads it, so
                        // the request carries the new page.
                        page++;
                        loadStudents();
                    }
                });
            }
        }
    };

    /**
     * 网络连接失败响应结果处理
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The loading footer appears at once, even when the retry will fail.
            LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);

            if (!NetworkUtils.isNetworkConnected()) {
                // Still offline: the loading footer stays up for 1000 ms, then goes back to the
                // error footer with this same listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                    }
                }, 1000);
            } else {
                // Online: moves to the next page and loads it directly, not through a posted
                // runnable.
                page++;
                loadStudents();
            }
        }
    };
}
