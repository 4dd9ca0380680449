/*
 * Shows the attendance summary for the dormitories the user manages: a title with dormitory and
 * resident counts, a round progress of the in-dormitory share, in and out totals, and a
 * four-column grid of dormitory cells. initData wires up the grid, pull-to-refresh and a tap on
 * the summary area that opens DormitoryAttendanceDetailActivity, then triggers the first refresh.
 * Each refresh calls the attendance API; on success it stores and renders the data, and a tapped
 * cell opens DormitoryDetailActivity with that dormitory's id. attendanceData keeps the last
 * response, which the error handler checks to tell whether anything has been shown yet.
 */
package com.valrinia.intelligenceschool.module.dormitorymanager.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.DormitoryAttendanceData;
import com.valrinia.intelligenceschool.entity.DormitoryAttendanceResponse;
import com.valrinia.intelligenceschool.entity.DormitoryData;
import com.valrinia.intelligenceschool.module.dormitorymanager.api.DormitoryAttendanceApi;
import com.valrinia.intelligenceschool.module.dormitorymanager.adapter.DormitoryListAdapter;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.roundprogress.RoundProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 宿舍管理功能界面
 */
public class DormitoryManagerActivity extends BaseBackActivity
        implements SwipeRefreshLayout.OnRefreshListener, DormitoryListAdapter.OnItemClickListener {
    private SwipeRefreshLayout refreshLayout;
    private TextView titleView;
    private RelativeLayout attendanceDetailLayout;
    private RoundProgress roundProgress;
    private TextView inDormitoryView;
    private TextView outDormitoryView;
    private RecyclerView recyclerView;

    private DormitoryListAdapter adapter;

    /**
     * Null until the first successful load, and set back to null by a success whose data is null.
     */
    private DormitoryAttendanceData attendanceData;
    /**
     * The activity's own copy of the cells; the click handler uses it to map a position to a
     * dormitory.
     */
    private List<DormitoryData> dormitories = new ArrayList<>();

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.refreshLayout);
        titleView = findView(R.id.tvDormitoryTitle);
        attendanceDetailLayout = findView(R.id.rlAttendanceDetail);
        roundProgress = findView(R.id.roundProgress);
        inDormitoryView = findView(R.id.tvInDormitory);
        outDormitoryView = findView(R.id.tvOutDormitory);
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("宿舍管理");
        refreshLayout.setColorSchemeResources(
                R.color.swiperefresh_color1,
                R.color.swiperefresh_color2,
                R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        // Only an initial value; showData replaces it after a successful load.
        roundProgress.setProgress(20);
        // Four columns match the adapter's divider rules: the right line is hidden on every fourth
        // position and the top line is shown on positions 0 to 3.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off and auto-measure on, the grid measures to fit its content
        // rather than scrolling within its own bounds.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new DormitoryListAdapter(this, dormitories);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);

        attendanceDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(DormitoryManagerActivity.this, DormitoryAttendanceDetailActivity.class);
                startActivity(intent);
            }
        });
        // Unlike the single-dormitory screen, the first load goes through onRefresh, so the
        // spinner is on and a failure can set error type 1.
        onRefresh();
    }

    private void loadData() {
        UserSession userSession = UserSession.getInstance();
        if (userSession.isInitialized()) {
            DormitoryAttendanceApi attendanceApi = new DormitoryAttendanceApi();
            attendanceApi.getAttendance(new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    DormitoryAttendanceResponse response = (DormitoryAttendanceResponse) data;
                    attendanceData = response.data;
                    refreshLayout.setRefreshing(false);
                    showData(attendanceData);
                }

                @Override
                public void onError(Integer code, String msg) {
                    // Error type 1 is set only when a refresh fails before any data has arrived.
                    // The toast is then skipped because the error state is 1, so at most one of
                    // the two shows. The toast uses a fixed string, not the server message.
                    if (refreshLayout.isRefreshing() && attendanceData == null) {
                        errorLayout.setErrorType(1);
                    }
                    refreshLayout.setRefreshing(false);
                    if (errorLayout.getErrorState() != 1) {
                        ToastHelper.showShortToast(getString(R.string.tip_network_error));
                    }
                }
            });
        }
    }

    private void showData(DormitoryAttendanceData data) {
        if (data != null) {
            // For example, dormitoryCount 3 and totalCount 24 give 我管理的宿舍(3间 24人).
            titleView.setText("我管理的宿舍(" +  data.dormitoryCount + "间 " + data.totalCount + "人)");
            // 设置进度比例
            if (data.totalCount > 0) {
                // Multiplying before dividing keeps whole percentages, and integer division
                // truncates: 7 present of 9 gives 700 / 9 = 77, while dividing first would give 0.
                // The totalCount > 0 check avoids dividing by zero.
                roundProgress.setProgress(data.inTotalCount * 100 / data.totalCount);
            } else {
                roundProgress.setProgress(0);
            }
            inDormitoryView.setText("在宿: " + data.inTotalCount);
            outDormitoryView.setText("离宿: " + data.outTotalCount);

            ArrayList<DormitoryData> dormitoryList = data.dormitoryList;
            // A null list keeps the previous cells. Otherwise the activity copy and the adapter
            // get the same items, but the adapter holds the response list itself.
            if (dormitoryList != null) {
                dormitories.clear();
                dormitories.addAll(dormitoryList);
                adapter.setDormitories(dormitoryList);
            }
            // Set whenever the data object is non-null, even if its dormitory list was null.
            errorLayout.setErrorType(4);
        } else {
            errorLayout.setErrorType(3);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // 跳转宿舍详情界面
        DormitoryData data = dormitories.get(position);
        if (data != null) {
            Intent intent = new Intent(this, DormitoryDetailActivity.class);
            intent.putExtra("dormitoryId", data.id);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Posting defers turning on the spinner and loading to a later main-thread message. This
        // is also the path for the first load from initData.
        new Handler().post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(true);
                loadData();
            }
        });
    }

    @Override
    protected void onRequestServerFailed() { onRefresh(); }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dormitory_manager;
    }
}
