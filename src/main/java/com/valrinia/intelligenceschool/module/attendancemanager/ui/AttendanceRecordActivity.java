/*
 * Lets the user pick a school and a class from data in the launching intent, then lists that
 * class's students; tapping a student opens their personal attendance. On start it selects the
 * first school and that school's first class and loads their students. Both pickers run
 * HomeWorkSelectActivity for a result, and onActivityResult updates the labels; only a class pick
 * reloads the list. The state shared across these steps is schoolId, school and classId, which the
 * click handler passes on so the picker can preselect the current choice.
 */
package com.valrinia.intelligenceschool.module.attendancemanager.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.ClassCourseData;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.LoginUserListResponse;
import com.valrinia.intelligenceschool.module.attendance.ui.AttendanceActivity;
import com.valrinia.intelligenceschool.module.attendancemanager.adapter.RecordStudentAdapter;
import com.valrinia.intelligenceschool.module.attendancemanager.request.AttendanceRequest;
import com.valrinia.intelligenceschool.module.homework.ui.HomeWorkSelectActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤记录
 */
public class AttendanceRecordActivity extends BaseBackActivity implements View.OnClickListener, RecordStudentAdapter.OnItemClickListener {

    // view
    private RelativeLayout schoolSelectLayout;
    private TextView schoolNameText;
    private RelativeLayout classSelectLayout;
    private TextView classNameText;
    private LinearLayout peopleListLayout;
    private RecyclerView recyclerView;

    // field
    private String schoolId;
    /**
     * Stays -1 until a class is chosen; loadStudents runs only after a real class id has been set.
     */
    private String classId = "-1";
    /**
     * The school currently shown; replaced by a school picked in onActivityResult.
     */
    private ClassCourseData.School school;
    private ClassCourseData courseData; // 学校数据

    // tool
    private List<LoginUser> users = new ArrayList<>();
    private RecordStudentAdapter adapter;
    private EmptyLayout loadingLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attendance_record;
    }

    @Override
    protected void initView() {
        loadingLayout = (EmptyLayout) findView(R.id.loadingLayout);
        schoolSelectLayout = (RelativeLayout) findView(R.id.rlSelectSchool);
        schoolNameText = (TextView) findView(R.id.tvSelectSchool);
        classSelectLayout = (RelativeLayout) findView(R.id.rlSelectClass);
        classNameText = (TextView) findView(R.id.tvSelectClass);
        peopleListLayout = (LinearLayout) findView(R.id.llPeopleList);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        // tvCenter and errorLayout are inherited from the base activity. errorLayout is set to
        // type 4, while loadingLayout covers the student list.
        tvCenter.setText(R.string.attendance_record);

        errorLayout.setErrorType(4);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        // The adapter is created with the activity's own list before any load, so it starts empty.
        adapter = new RecordStudentAdapter(this, users);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        schoolSelectLayout.setOnClickListener(this);
        classSelectLayout.setOnClickListener(this);

        // Must run after the adapter exists, because it may start a load whose callback calls
        // adapter.setData.
        initSchoolAndClass();
    }

    /** 初始化学校 ，班级 */
    private void initSchoolAndClass() {
        // The launching intent must carry a ClassCourseData under classCourseData.
        courseData = (ClassCourseData) getIntent().getSerializableExtra("classCourseData");
        if (courseData.schools != null && courseData.schools.size() != 0) {
            schoolId = courseData.schools.get(0).schoolId;
            school = courseData.schools.get(0);
            schoolNameText.setText(courseData.schools.get(0).schoolName); //初始化学校名称

            if (school.classList != null && school.classList.size() != 0) {
                // The class label joins gradeName and className with no separator.
                classNameText.setText(school.classList.get(0).gradeName + school.classList.get(0).className);
                // Re-enables class picking, which the empty branches turn off by removing the
                // listener.
                classSelectLayout.setOnClickListener(this);

                classId = school.classList.get(0).classId;
                // The loading state (type 2) is shown before the request starts; the callback
                // later sets type 4, 3 or 1.
                loadingLayout.setErrorType(2);
                loadStudents();
            } else {
                classNameText.setText("您暂无班级信息");
                classSelectLayout.setOnClickListener(null);
            }
        } else {
            // With no schools, both pickers are disabled and the list area shows type 3.
            schoolNameText.setText("您暂无学校");
            classNameText.setText("您暂无班级");
            schoolSelectLayout.setOnClickListener(null);
            classSelectLayout.setOnClickListener(null);

            errorLayout.setErrorType(4);
            loadingLayout.setErrorType(3);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 校选
            case R.id.rlSelectSchool:
                Intent intent = new Intent(this, HomeWorkSelectActivity.class);
                // The guard comes after the intent is built, so a null courseData just returns
                // without starting the picker.
                if (courseData == null) return;
                intent.putExtra("title", "选择学校");
                intent.putExtra("classCourseData", courseData);
                intent.putExtra("type_select", 1);
                intent.putExtra("currentSchoolId", schoolId);
                // Both pickers share request code 99. onActivityResult tells them apart by result
                // code: 10 for a school and 40 for a class.
                startActivityForResult(intent, 99);
                break;

            // 班选
            case R.id.rlSelectClass:
                Intent classIntent = new Intent(this, HomeWorkSelectActivity.class);
                if (courseData == null) return;
                // 根据学校id查找指定的学校
                ClassCourseData.School school = null;
                // Keeps the last school whose id equals schoolId, or null if none matches; each
                // item.schoolId must be non-null for equals.
                for (ClassCourseData.School item : courseData.schools) {
                    if (item.schoolId.equals(schoolId)) {
                        school = item;
                    }
                }
                classIntent.putExtra("school", school);
                // Passes the current class so the picker can mark it as selected.
                classIntent.putExtra("isSelectedClassId", classId); //当前选中的班级ID
                classIntent.putExtra("type_select", 4);
                startActivityForResult(classIntent, 99);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; any result with code 10 or 40 and non-null data is applied.
        super.onActivityResult(requestCode, resultCode, data);
        // 学校
        if (resultCode == 10 && data != null) {
            ClassCourseData.School school = (ClassCourseData.School) data.getSerializableExtra("school");
            this.school = school;
            schoolId = school.schoolId;
            schoolNameText.setText(school.schoolName);
            // A new school resets only the class label. classId and the shown student list stay as
            // they were until a class is picked.
            classNameText.setText("选择班级");

            // 设置班级控件
            if (this.school.classList == null || this.school.classList.size() == 0) {
                classNameText.setText("您暂无班级信息");
                classSelectLayout.setOnClickListener(null);
            } else {
                classSelectLayout.setOnClickListener(this);
            }
        }
        // 班级
        else if (resultCode == 40 && data != null) {
            ClassCourseData.ClassInfo classInfo = (ClassCourseData.ClassInfo) data.getSerializableExtra("classInfo");
            // Picking a class is what triggers a reload, here for the new classId.
            classId = classInfo.classId;
            classNameText.setText(classInfo.gradeName + classInfo.className);

            // 显示班级人数
            loadingLayout.setErrorType(2);
            loadStudents();
        }
    }

    private void loadStudents() {
        // When the session is not initialized no request is made, and loadingLayout stays in the
        // state the caller set.
        if (UserSession.getInstance().isInitialized()) {
            new AttendanceRequest().loadStudentsByClass(classId, new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    LoginUserListResponse userListResponse = (LoginUserListResponse) result;
                    if (userListResponse != null) {
                        List<LoginUser> users = userListResponse.data;
                        // A non-empty result is copied into the activity's list and also handed to
                        // the adapter, so both hold the same users in the same order. An empty
                        // result only sets type 3 and leaves the earlier rows in place.
                        if (users.size() > 0) {
                            AttendanceRecordActivity.this.users.clear();
                            AttendanceRecordActivity.this.users.addAll(users);
                            adapter.setData(users);
                            loadingLayout.setErrorType(4);
                        } else if (users.size() == 0) {
                            loadingLayout.setErrorType(3);
                        }
                    }
                }

                @Override
                public void onError(Integer errorCode, String errorMessage) {
                    // Any failure shows type 1 and keeps the previous list.
                    loadingLayout.setErrorType(1);
                }
            });
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        //跳转个人考勤信息
        Intent intent = new Intent(this, AttendanceActivity.class);
        // Indexes the activity's copy, which loadStudents keeps in the same order as the adapter's
        // rows.
        intent.putExtra("userId", users.get(position).userId);
        startActivity(intent);
    }
}
