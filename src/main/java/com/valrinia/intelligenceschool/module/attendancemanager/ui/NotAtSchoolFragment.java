/*
 * Shows the outUserList users of the attendance zone passed in the fragment arguments, in a
 * four-column grid, and opens a user's personal attendance screen on tap. It reuses
 * AtSchoolUserAdapter and the at-school layout.
 */
package com.valrinia.intelligenceschool.module.attendancemanager.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.AttendanceTypeData;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.module.attendance.ui.AttendanceActivity;
import com.valrinia.intelligenceschool.module.attendancemanager.adapter.AtSchoolUserAdapter;
import com.valrinia.intelligenceschool.widget.EmptyLayout;

import java.util.ArrayList;

public class NotAtSchoolFragment extends BaseFragment implements AtSchoolUserAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private EmptyLayout errorLayout;
    private AtSchoolUserAdapter adapter;
    private ArrayList<LoginUser> users;

    @Override
    protected int getLayoutId() {
        return R.layout.statistics_detail_at_school_fragment;
    }


    @Override
    protected void initViews(View view) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        errorLayout = (EmptyLayout) findView(R.id.errorLayout);
    }

    @Override
    protected void initData() {
        AttendanceTypeData data = (AttendanceTypeData) getArguments().getSerializable("attendanceTypeData");
        // Reads outUserList from the same AttendanceTypeData from which AtSchoolFragment reads
        // inUserList. The list must be non-null because size is called on it.
        users = data.outUserList;
        // An empty list sets error type 3, otherwise 4, before the adapter is attached.
        if (users.size() == 0) {
            errorLayout.setErrorType(3);
        } else {
            errorLayout.setErrorType(4);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter and the click handler share this list, so the tapped position picks the user
        // shown in that cell.
        adapter = new AtSchoolUserAdapter(getActivity(), users);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View v, int position) {
        //跳转个人考勤信息
        LoginUser user = users.get(position);
        Intent intent = new Intent(getActivity(), AttendanceActivity.class);
        // AttendanceActivity receives only the userId extra.
        intent.putExtra("userId", user.userId);
        startActivity(intent);
    }
}
