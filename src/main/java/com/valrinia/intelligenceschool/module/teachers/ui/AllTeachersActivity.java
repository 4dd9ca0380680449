/*
 * Shows one school's teachers in a pull-to-refresh list and opens a teacher's introduction on tap.
 * initData reads the "schoolId" extra, wires the adapter to the teachers list and calls onRefresh.
 * onRefresh posts a runnable that turns the spinner on and calls loadTeachers, whose callback
 * refills the list and sets the error layout's type. The adapter was built with this same list
 * object, so the list is only cleared and refilled, never reassigned. onRequestServerFailed goes
 * back through the same onRefresh path.
 */
package com.valrinia.intelligenceschool.module.teachers.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.TeacherData;
import com.valrinia.intelligenceschool.entity.TeacherListResponse;
import com.valrinia.intelligenceschool.module.teachers.adapter.TeacherAdapter;
import com.valrinia.intelligenceschool.module.teachers.api.TeacherApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有教师界面
 */
public class AllTeachersActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, TeacherAdapter.OnItemClickListener {


    private String schoolId;//学校的id

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private TeacherAdapter adapter;

    /**
     * Shared by reference with the adapter; replacing the object instead of changing it in place
     * would leave the adapter showing the old list.
     */
    private List<TeacherData> teachers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_teachers;
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.teachers_all_teachers);
        // Passed unchanged to getTeacherList; a missing extra leaves it null.
        schoolId = getIntent().getStringExtra("schoolId");

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        recyclerView.addItemDecoration(new DividerItemDecoration(this));//item 分割线

        adapter = new TeacherAdapter(this, teachers);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);


        refreshLayout.setOnRefreshListener(this);
        onRefresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Indexing teachers with NO_POSITION (-1) would throw, so such clicks are dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Intent intent = new Intent(this, TeacherIntroductionActivity.class);
        // Sent under "teacherId", the key TeacherIntroductionActivity reads back.
        intent.putExtra("teacherId", teachers.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The Handler is created on the main thread, so the spinner start and load run on a later
        // main-loop pass, after the current call (initData or the swipe) has returned.
        new Handler().post(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(true);
                adapter.notifyDataSetChanged();
                loadTeachers();
            }
        });


    }

    private void loadTeachers() {
        new TeacherApi().getTeacherList(schoolId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {

                TeacherListResponse response = (TeacherListResponse) data;

                if (response.data != null) {

                    List<TeacherData> datas = response.data;

                    // A response is applied only while the spinner is still on; once refreshing is
                    // off, the result is ignored.
                    if (refreshLayout.isRefreshing()) {

                        // A non-empty result replaces every teacher and sets error type 4; an
                        // empty one keeps the old rows and sets type 3. Example: 5 teachers shown
                        // and 0 returned, so the 5 stay visible.
                        if (datas != null && datas.size() > 0) {
                            teachers.clear();
                            teachers.addAll(datas);
                            adapter.notifyDataSetChanged();

                            errorLayout.setErrorType(4);
                        } else {
                            errorLayout.setErrorType(3);
                        }

                        refreshLayout.setRefreshing(false);

                    }
                }
            }

            @Override
            public void onError(Integer errorCode, String msg) {

                // Error type 1 is set only when nothing has been loaded yet; over an existing list
                // the rows stay and only the toast appears.
                if (refreshLayout.isRefreshing() && teachers.size() == 0) {
                    errorLayout.setErrorType(1);
                }

                refreshLayout.setRefreshing(false);
                ToastHelper.showShortToast(msg);

            }
        });
    }

    @Override
    protected void onRequestServerFailed() {
        // Retries through the same path as a swipe, so the spinner is shown again.
        onRefresh();
    }


}
