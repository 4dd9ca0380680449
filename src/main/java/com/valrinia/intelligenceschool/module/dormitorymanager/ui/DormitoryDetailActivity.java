/*
 * Lists the residents of one dormitory, identified by the "dormitoryId" intent extra, and lets the
 * user pull to refresh or tap a resident to open AttendanceActivity for that user. initData builds
 * the list and adapter around the activity's own students list, then starts the first load. Each
 * load calls the attendance API and, on success, copies the returned users into that list and sets
 * the title to the dormitory name. The adapter and the click handler share that list, so adapter
 * positions index it directly. No request is made while the user session is not initialized.
 */
package com.valrinia.intelligenceschool.module.dormitorymanager.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.DormitoryAttendanceDetailData;
import com.valrinia.intelligenceschool.entity.DormitoryAttendanceDetailResponse;
import com.valrinia.intelligenceschool.entity.DormitoryStudentData;
import com.valrinia.intelligenceschool.module.attendance.ui.AttendanceActivity;
import com.valrinia.intelligenceschool.module.dormitorymanager.api.DormitoryAttendanceApi;
import com.valrinia.intelligenceschool.module.dormitorymanager.adapter.DormitoryStudentAdapter;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 宿舍模块宿舍详情界面
 */
public class DormitoryDetailActivity extends BaseBackActivity
        implements SwipeRefreshLayout.OnRefreshListener, DormitoryStudentAdapter.OnItemClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Null if the extra is absent; it is passed unchanged to the API.
     */
    private String dormitoryId;
    /**
     * Created once and never replaced. The adapter keeps this same reference, so clearing and
     * refilling it changes what the list shows.
     */
    private List<DormitoryStudentData> students = new ArrayList<>();
    private DormitoryStudentAdapter adapter;

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.refreshLayout);
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        dormitoryId = getIntent().getStringExtra("dormitoryId");

        refreshLayout.setColorSchemeResources(
                R.color.swiperefresh_color1,
                R.color.swiperefresh_color2,
                R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DormitoryStudentAdapter(this, students);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The first load runs directly, without turning the spinner on, so a failure here only
        // shows a toast and never sets error type 1.
        loadData();
        refreshLayout.setOnRefreshListener(this);
    }

    private void loadData() {
        UserSession userSession = UserSession.getInstance();
        if (userSession.isInitialized()) {
            DormitoryAttendanceApi attendanceApi = new DormitoryAttendanceApi();
            attendanceApi.getDormitoryAttendanceDetail(dormitoryId, new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    DormitoryAttendanceDetailResponse response = (DormitoryAttendanceDetailResponse) data;
                    DormitoryAttendanceDetailData detailData = response.data;
                    // The spinner stops before rendering, whatever the response holds.
                    refreshLayout.setRefreshing(false);
                    showData(detailData);
                }

                @Override
                public void onError(Integer code, String msg) {
                    // Error type 1 is set only when a refresh with the spinner on fails while no
                    // residents have been loaded. If rows are already shown they stay, and only
                    // the server message toast appears.
                    if (refreshLayout.isRefreshing() && students.size() == 0) {
                        errorLayout.setErrorType(1);
                    }
                    refreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(msg);
                }
            });
        }
    }

    private void showData(DormitoryAttendanceDetailData data) {
        if (data != null) {
            tvCenter.setText(data.name);

            ArrayList<DormitoryStudentData> userList = data.userList;
            // Only a non-empty user list replaces the rows. A null or empty list sets error type 3
            // and keeps the previous rows, so a reload returning 0 users after one that returned 5
            // still shows 5.
            if (userList != null && userList.size() > 0) {
                students.clear();
                students.addAll(userList);
                // students is handed back its own list, so the call's effect is the
                // notifyDataSetChanged redraw.
                adapter.setStudents(students);
                errorLayout.setErrorType(4);
            } else {
                errorLayout.setErrorType(3);
            }
        } else {
            errorLayout.setErrorType(3);
        }
    }

    @Override
    public void onRefresh() {
        // Posting defers turning on the spinner and loading to a later main-thread message. The
        // swipe gesture and onRequestServerFailed both come through here.
        new Handler().post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(true);
                loadData();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // 跳转考勤页面
        DormitoryStudentData data = students.get(position);
        Intent attendanceIntent = new Intent(this, AttendanceActivity.class);
        // A null entry still opens the attendance screen, only without a "userId" extra.
        if (data != null) {
            attendanceIntent.putExtra("userId", data.userId);
        }
        startActivity(attendanceIntent);
    }

    @Override
    protected void onRequestServerFailed() { onRefresh(); }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dormitory_detail;
    }

}
