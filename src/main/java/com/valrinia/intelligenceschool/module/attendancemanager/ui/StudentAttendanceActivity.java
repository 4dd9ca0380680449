/*
 * Shows one day's attendance statistics for a chosen class. On start it fetches the user's schools
 * and classes, selects the first school and that school's first class, then asks for that class's
 * attendance types for today's date and fills the list. The school picker and the class picker
 * both open HomeWorkSelectActivity with request code 99. Their replies are told apart by result
 * codes 10 and 40. Picking a class reloads the statistics, while picking a school only resets the
 * class label. courseData, schoolId, selectedSchool and classId hold the shared selection, and
 * courseData stays null until the first course fetch succeeds.
 */
package com.valrinia.intelligenceschool.module.attendancemanager.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.AttendanceTypeData;
import com.valrinia.intelligenceschool.entity.AttendanceTypeListResponse;
import com.valrinia.intelligenceschool.entity.ClassCourseData;
import com.valrinia.intelligenceschool.entity.ClassCourseDataResponse;
import com.valrinia.intelligenceschool.module.attendancemanager.request.AttendanceRequest;
import com.valrinia.intelligenceschool.module.attendancemanager.adapter.AttendanceTypeAdapter;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
import com.valrinia.intelligenceschool.module.homework.ui.HomeWorkSelectActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 考勤统计
 */

public class StudentAttendanceActivity extends BaseBackActivity implements View.OnClickListener, AttendanceTypeAdapter.OnItemClickListener {
	private TextView timeText;
	private RecyclerView recyclerView;

	private Handler handler = new Handler();
	/**
	 * Starts as "-1" and is replaced by the first class on load or by the class picker; every
	 * statistics request sends whatever is stored here.
	 */
	private String classId = "-1";
	private TextView schoolText;
	private TextView classText;
	private RelativeLayout schoolLayout;
	private RelativeLayout classLayout;
	private ClassCourseData courseData;
	private String schoolId;
	private ClassCourseData.School selectedSchool;
	/**
	 * The same list object is handed to the adapter, so it is cleared and refilled in place, and
	 * item clicks index into it by adapter position.
	 */
	private ArrayList<AttendanceTypeData> attendanceTypes = new ArrayList<>();
	private AttendanceTypeAdapter adapter;
	/**
	 * Set once in initData in yyyy-MM-dd form and sent with every statistics request; nothing in
	 * this class changes it afterwards.
	 */
	private String date;
	private EmptyLayout emptyLayout;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_student_attendance;
	}

	@Override
	protected void initView() {
		timeText = (TextView) findView(R.id.tvTime);
		schoolLayout = (RelativeLayout) findView(R.id.rlSelectSchool);
		schoolText = (TextView) findView(R.id.tvSelectSchool);
		classLayout = (RelativeLayout) findView(R.id.rlSelectClass);
		classText = (TextView) findView(R.id.tvSelectClass);
		recyclerView = (RecyclerView) findView(R.id.recyclerView);
		emptyLayout = (EmptyLayout) findView(R.id.loadingLayout);
	}

	@Override
	protected void initData() {
		tvCenter.setText(R.string.attendance_manager);
		date = getCurrentDate();
		timeText.setText(date);
		ivRight.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("记录");
		tvRight.setTextColor(Color.WHITE);
		tvRight.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		classLayout.setOnClickListener(this);

		LinearLayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);
		adapter = new AttendanceTypeAdapter(this, attendanceTypes);
		adapter.setOnItemClickListener(this);
		recyclerView.setAdapter(adapter);
		// The adapter is attached before loading starts, so the statistics callback fills a list
		// that is already on screen.
		loadClassCourse();
	}

	/**
	 * 点击
	 * 选学校，班级
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlSelectSchool:
			//选择学校
			Intent intent = new Intent(this, HomeWorkSelectActivity.class);
			// Until the course fetch succeeds, courseData is null and a tap on either picker
			// returns without opening anything.
			if (courseData == null) {
				return;
			}
			intent.putExtra("title", "选择学校");
			intent.putExtra("classCourseData", courseData);
			intent.putExtra("type_select", 1);
			// The reply from this picker arrives in onActivityResult, and result code 10 is
			// handled there as a school choice.
			intent.putExtra("currentSchoolId", schoolId);
			startActivityForResult(intent, 99);
			break;

		case R.id.rlSelectClass:
			Intent intent1 = new Intent(this, HomeWorkSelectActivity.class);
			if (courseData == null) {
				return;
			}
			ClassCourseData.School school = null;
			// A linear search for the school whose id equals schoolId. If none matches, null is
			// sent as the extra; if several match, the last one wins.
			for (ClassCourseData.School school1 : courseData.schools) {
				if (school1.schoolId.equals(schoolId)) {
					school = school1;
				}
			}
			intent1.putExtra("school", school);
			intent1.putExtra("isSelectedClassId", classId);
			intent1.putExtra("type_select", 4);
			startActivityForResult(intent1, 99);
			break;
		case R.id.tvRight:
			// The record button passes the whole course data on, which is still null if the course
			// fetch has not succeeded.
			Intent intent2 = new Intent(this, AttendanceRecordActivity.class);
			intent2.putExtra("classCourseData", courseData);
			startActivity(intent2);
			break;
		}
	}

	/**
	 * 获取学校班级信息
	 */
	private void loadClassCourse() {
		// Without an initialized session no request is made, and the labels keep the values set by
		// the layout.
		if (!UserSession.getInstance().isInitialized()) {
			return;
		}
		new HomeWorkApi().getClassCourse(new ApiCallback() {

			@Override
			public void onSuccess(Object object) {
				ClassCourseDataResponse response = (ClassCourseDataResponse) object;
				if (response.data != null) {
					courseData = response.data;

					// A missing or empty school list removes both picker listeners and puts
					// errorLayout in state 4 and emptyLayout in state 3. No statistics request is
					// made in this case.
					if (courseData.schools == null || courseData.schools.size() == 0) {
						schoolText.setText("您暂无学校");
						classText.setText("您暂无班级");
						schoolLayout.setOnClickListener(null);
						classLayout.setOnClickListener(null);
						errorLayout.setErrorType(4);
						emptyLayout.setErrorType(3);
					} else {
						tvRight.setVisibility(View.VISIBLE);
						// Index 0 is the default. For example, schools [A, B] selects A and then
						// A's first class, if A has any, before statistics load.
						schoolId = courseData.schools.get(0).schoolId;
						selectedSchool = courseData.schools.get(0);
						schoolText.setText(courseData.schools.get(0).schoolName);
						if (selectedSchool.classList == null || selectedSchool.classList.size() == 0) {
							classText.setText("您暂无班级信息");
							classLayout.setOnClickListener(null);
						} else {
							classText.setText(selectedSchool.classList.get(0).gradeName + selectedSchool
									.classList.get
									(0).className);//默认显示第一个班级以获取该班考勤统计信息
							classLayout.setOnClickListener(StudentAttendanceActivity.this);
							classId = selectedSchool.classList.get(0).classId;
						}
						// Statistics load even when the school has no classes; classId then keeps
						// its earlier value, which is "-1" on the first load.
						loadAttendanceTypes();
						errorLayout.setErrorType(4);
					}
				} else {//无班级信息数据
					errorLayout.setErrorType(3);
					tvRight.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onError(Integer errorCode, String errorMessage) {
				// Error state 1 is set only while no course data has arrived. The network toast is
				// skipped whenever errorLayout reports state 1.
				if (courseData == null)
					errorLayout.setErrorType(1);
				if (errorLayout.getErrorState() != 1)
					ToastHelper.showShortToast(getString(R.string.tip_network_error));
				tvRight.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * 获取班级考勤统计
	 */
	private void loadAttendanceTypes() {
		// These guards compare label text. The no-school text blocks the request. "选择班级" is
		// written by onActivityResult after a school change and means no class has been picked
		// yet.
		if ("您暂无学校".equals(schoolText.getText().toString())) {
			ToastHelper.showShortToast("您暂无学校信息，无法查看考勤统计");
			return;
		}
		if ("选择班级".equals(classText.getText().toString())) {
			ToastHelper.showShortToast("请先选择班级");
			return;
		}
		if (emptyLayout != null) {
			// State 2 is shown while the request runs, and the callback replaces it with 4, 3 or
			// 1.
			emptyLayout.setErrorType(2);
		}
		if (!UserSession.getInstance().isInitialized()) {
			return;
		}
		new AttendanceRequest().loadClassAttendance(classId, date, new ApiCallback() {

			@Override
			public void onSuccess(Object object) {
				AttendanceTypeListResponse response = (AttendanceTypeListResponse) object;
				List<AttendanceTypeData> data = response.data;
				// The list is cleared before the null check, so a reply without data leaves no
				// earlier rows in this list.
				attendanceTypes.clear();
				if (data != null) {
					attendanceTypes.addAll(data);
					adapter.setData(attendanceTypes);
					emptyLayout.setErrorType(4);
				} else {
					emptyLayout.setErrorType(3);
				}
			}

			@Override
			public void onError(Integer errorCode, String errorMessage) {
				emptyLayout.setErrorType(1);
				ToastHelper.showShortToast(errorMessage);
			}
		});
	}

	private String getCurrentDate() {
		// Formats the current device time in the default time zone as a four-digit year, a
		// two-digit month and a two-digit day joined by hyphens.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, because both pickers use request 99. Code 10 carries a
		// School. The class label becomes the prompt text, which makes loadAttendanceTypes refuse
		// to run until a class is chosen. The class picker is disabled when that school has no
		// classes.
		if (resultCode == 10) {//选择学校
			if (data != null) {
				ClassCourseData.School school = (ClassCourseData.School) data.getSerializableExtra("school");
				selectedSchool = school;
				schoolId=school.schoolId;
				schoolText.setText(school.schoolName);
				classText.setText("选择班级");
				classLayout.setOnClickListener(this);
				if (selectedSchool.classList == null || selectedSchool.classList.size() == 0) {
					classText.setText("您暂无班级信息");
					classLayout.setOnClickListener(null);
				}
			}
		} else if (resultCode == 40) {//选择班级
			if (data != null) {
				ClassCourseData.ClassInfo classInfo = (ClassCourseData.ClassInfo) data.getSerializableExtra
						("classInfo");
				// Code 40 carries a ClassInfo. Its id and its grade name plus class name replace
				// the selection, and the statistics reload at once.
				classId = classInfo.classId;
				classText.setText(classInfo.gradeName + classInfo.className);
				loadAttendanceTypes();
			}
		}
	}

	@Override
	protected void onRequestServerFailed() {
		super.onRequestServerFailed();
		// When the base class reports a failed server request, loading starts again from the
		// course fetch.
		loadClassCourse();
	}

	@Override
	public void onItemClick(View view, int position) {
		// position indexes attendanceTypes directly. A null entry shows a toast instead of opening
		// the detail screen.
		AttendanceTypeData data = attendanceTypes.get(position);
		if (data != null) {
			Intent intent = new Intent(StudentAttendanceActivity.this, StatisticsDetailActivity.class);
			intent.putExtra("attendanceTypeData", data);
			startActivity(intent);
		} else {
			ToastHelper.showShortToast("暂无考勤统计刷卡信息");
		}
	}
}
