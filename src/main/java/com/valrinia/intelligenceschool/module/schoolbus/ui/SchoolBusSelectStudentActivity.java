/*
 * Lists students or children in a RecyclerView and opens SchoolBusBaiDuLocActivity with the tapped
 * person's userId. The logged-in user's userType picks the source. Type 200 loads children through
 * AbsenceApi.getChildren, and type 300 loads the students of the intent's classId through
 * AttendanceRequest.loadStudentsByClass. Any other type, or no logged-in user, loads nothing. Both
 * loaders refill studentList, the list the adapter was built with, and set the error layout by the
 * same rules, and onRequestServerFailed repeats the same choice to retry.
 */
package com.valrinia.intelligenceschool.module.schoolbus.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.LoginUserListResponse;
import com.valrinia.intelligenceschool.module.absence.request.AbsenceApi;
import com.valrinia.intelligenceschool.module.attendancemanager.request.AttendanceRequest;
import com.valrinia.intelligenceschool.module.schoolbus.adapter.ChildListAdapter;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SchoolBusSelectStudentActivity extends BaseBackActivity implements ChildListAdapter.OnItemClickListener {

	private RecyclerView recyclerView;
	private ChildListAdapter adapter;
	private List<LoginUser> studentList = new ArrayList<>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_bus_select_student;
	}

	@Override
	protected void initView() {
		recyclerView = (RecyclerView) findView(R.id.recyclerView);
	}

	@Override
	protected void initData() {
		// This is a default title; the userType branches below replace it.
		tvCenter.setText("选择学生");
		LinearLayoutManager _layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(_layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(this));
		adapter = new ChildListAdapter(this, studentList);
		adapter.setOnItemClickListener(this);
		recyclerView.setAdapter(adapter);
		// 获取当前登录人信息
		LoginUser _user = UserSession.getInstance().getLoginUser();
		// With no logged-in user, or a type other than 200 or 300, the list stays empty and the
		// error layout is not touched here.
		if (_user != null) {
			if (_user.userType == 200) {
				tvCenter.setText("选择孩子");
				loadAbsenceStudents();
			} else if (_user.userType == 300) {
				tvCenter.setText("选择学生");
				loadClassStudents();
			}
		}
	}

	private void loadClassStudents() {
		// The classId extra is read only on this path, so it matters only for type 300 users; a
		// missing extra is passed on as null.
		String _classId = getIntent().getStringExtra("classId");
		// Without an initialized session no request is sent, and the list keeps its current rows.
		if (UserSession.getInstance().isInitialized()) {
			AttendanceRequest _request = new AttendanceRequest();
			_request.loadStudentsByClass(_classId, new com.valrinia.intelligenceschool.net.ApiCallback() {

				@Override
				public void onSuccess(Object apiResult) {
					LoginUserListResponse _response = (LoginUserListResponse) apiResult;
					List<LoginUser> _list = _response.data;
					// A non-empty list replaces studentList and sets error type 4. Null or empty
					// data sets type 3 and leaves the old rows. A request error sets type 1, the
					// same rules loadAbsenceStudents follows.
					if (_list != null && _list.size() > 0) {
						studentList.clear();
						studentList.addAll(_list);
						adapter.setChildList(studentList);
						errorLayout.setErrorType(4);
					} else {
						errorLayout.setErrorType(3);
					}
				}

				@Override
				public void onError(Integer errorCode, String errorMsg) {
					errorLayout.setErrorType(1);
				}
			});
		}
	}

	private void loadAbsenceStudents() {
		if (UserSession.getInstance().isInitialized()) {
			AbsenceApi _api = new AbsenceApi();
			_api.getChildren(new com.valrinia.intelligenceschool.net.ApiCallback() {

				@Override
				public void onSuccess(Object apiResult) {
					LoginUserListResponse _response = (LoginUserListResponse) apiResult;
					List<LoginUser> _list = _response.data;
					// These are the same outcome rules as loadClassStudents, so both user types
					// see identical empty and error states.
					if (_list != null && _list.size() > 0) {
						studentList.clear();
						studentList.addAll(_list);
						adapter.setChildList(studentList);
						errorLayout.setErrorType(4);
					} else {
						errorLayout.setErrorType(3);
					}
				}

				@Override
				public void onError(Integer errorCode, String errorMsg) {
					errorLayout.setErrorType(1);
				}
			});
		}
	}

	@Override
	public void onItemClick(View itemView, int position) {
		// Here position indexes studentList directly, which is also the adapter's list, so the
		// tapped row maps to the same LoginUser.
		LoginUser _user = studentList.get(position);
		if (_user != null) {
			Intent intent = new Intent(this, SchoolBusBaiDuLocActivity.class);
			intent.putExtra("userId", _user.userId);
			startActivity(intent);
		}
	}

	@Override
	protected void onRequestServerFailed() {
		// The user is read again rather than remembered, so the retry follows the session's
		// current user type.
		LoginUser _user = UserSession.getInstance().getLoginUser();
		if (_user != null) {
			if (_user.userType == 200) {
				loadAbsenceStudents();
			} else if (_user.userType == 300) {
				loadClassStudents();
			}
		}
	}
}
