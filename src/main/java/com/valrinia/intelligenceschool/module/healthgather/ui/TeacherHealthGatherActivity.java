/*
 * Shows one class's morning-check records for one date, for a teacher choosing a school, class and
 * date. loadCourseData fetches the schools and classes, selects the first school and its first
 * class, then calls loadRecords. loadRecords fetches up to 1000 records in one page and replaces
 * the list. School and class changes come back through onActivityResult from
 * HomeWorkSelectActivity, and the date comes from DateSelectPopup. Picking a class or a date
 * reloads the records; picking a school only resets the class choice. loadRecords decides whether
 * to run by checking the texts shown on the labels.
 */
package com.valrinia.intelligenceschool.module.healthgather.ui;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.ClassCourseData;
import com.valrinia.intelligenceschool.entity.ClassCourseDataResponse;
import com.valrinia.intelligenceschool.entity.HistoryCheckRecordData;
import com.valrinia.intelligenceschool.entity.HistoryCheckRecordListResponse;
import com.valrinia.intelligenceschool.module.friendnews.ui.ImagePagerActivity;
import com.valrinia.intelligenceschool.module.healthgather.adapter.HistoryAdapter;
import com.valrinia.intelligenceschool.module.healthgather.api.HealthGatherRequest;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
import com.valrinia.intelligenceschool.module.homework.ui.HomeWorkSelectActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.DensityUtil;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;
import com.valrinia.intelligenceschool.widget.select_area.DateSelectPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 晨检记录
 */
public class TeacherHealthGatherActivity extends BaseBackActivity implements View.OnClickListener {
    private RelativeLayout dateLayout, schoolLayout, classLayout;
    private TextView dateText, schoolText, classText;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private EmptyLayout loadingLayout;

    /**
     * The class id starts as "-1" and returns to it when the school changes. The date uses
     * yyyy-MM-dd.
     */
    private String selectedDate, selectedClassId = "-1", selectedSchoolId;
    /**
     * Stays null until the course load succeeds. The school and class selectors do nothing while
     * it is null.
     */
    private ClassCourseData courseData;

    private ClassCourseData.School selectedSchool;

    private List<HistoryCheckRecordData> records = new ArrayList<>();

    @Override
    protected void initView() {
        dateLayout = (RelativeLayout) findView(R.id.rlSelectDate);
        dateText = (TextView) findView(R.id.tvSelectDate);
        schoolLayout = (RelativeLayout) findView(R.id.rlSelectSchool);
        schoolText = (TextView) findView(R.id.tvSelectSchool);
        classLayout = (RelativeLayout) findView(R.id.rlSelectClass);
        classText = (TextView) findView(R.id.tvSelectClass);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        loadingLayout = (EmptyLayout)findView(R.id.loadingLayout);
    }

    @Override
    protected void initData() {
        tvCenter.setText("学生晨检");
        // Today's date in the default time zone, which is the initial filter.
        selectedDate =  new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        dateText.setText(selectedDate);
        dateLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        classLayout.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HistoryAdapter(this, records);
        adapter.setOnItemClickListener(new HistoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.rlPhoto) {
                    HistoryCheckRecordData data = records.get(position);
                    ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(120, 180);
                    ImagePagerActivity.start(TeacherHealthGatherActivity.this, data.imageList, 0, imageSize);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, (int) DensityUtil.dpToPx(10), ContextCompat.getColor(this, R.color.bg_content_gray)));

        loadCourseData();

        loadingLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Error state 1 is set by loadRecords on failure, so a tap reloads only after a
                // failed load. It first switches to state 2, the same state loadRecords sets when
                // it starts.
                if (loadingLayout.getErrorState() == 1) {
                    loadingLayout.setErrorType(2);
                    loadRecords();
                }
            }
        });
    }

    /**
     * 加载课程信息
     */
    private void loadCourseData() {
        if (UserSession.getInstance().isInitialized()) {
            HomeWorkApi api = new HomeWorkApi();
            api.getClassCourse(new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    ClassCourseDataResponse classRsp = (ClassCourseDataResponse) response;
                    if (classRsp.data != null) {
                        courseData = classRsp.data;
                        // With no schools, placeholder labels are shown and both selectors are
                        // disabled. loadRecords checks for this school label text and refuses to
                        // load, so the two strings must stay identical.
                        if (courseData.schools == null || courseData.schools.size() == 0) {
                            schoolText.setText("您暂无学校");
                            classText.setText("您暂无班级");
                            schoolLayout.setOnClickListener(null);
                            classLayout.setOnClickListener(null);
                            errorLayout.setErrorType(4);
                            loadingLayout.setErrorType(3);
                            return;
                        }

                        tvRight.setVisibility(View.VISIBLE);
                        // Defaults to the first school, and below to that school's first class, so
                        // records load without user input.
                        selectedSchoolId = courseData.schools.get(0).schoolId;
                        selectedSchool = courseData.schools.get(0);
                        schoolText.setText(courseData.schools.get(0).schoolName);

                        // With no classes, selectedClassId keeps "-1". loadRecords still runs and
                        // sends it, because only the "选择班级" label blocks loading.
                        if (selectedSchool.classList == null || selectedSchool.classList.size() == 0) {
                            classText.setText("您暂无班级信息");
                            classLayout.setOnClickListener(null);
                        } else {
                            classText.setText(selectedSchool.classList.get(0).gradeName + selectedSchool.classList.get(0).className);
                            classLayout.setOnClickListener(TeacherHealthGatherActivity.this);
                            selectedClassId = selectedSchool.classList.get(0).classId;
                        }
                        loadRecords();
                        errorLayout.setErrorType(4);
                    } else {
                        errorLayout.setErrorType(3);
                        tvRight.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onError(Integer errorCode, String message) {
                    // The error layout shows state 1 only if course data never loaded. The toast
                    // appears only when the error layout is not in state 1, so a failure on the
                    // first load gives no toast.
                    if (courseData == null) {
                        errorLayout.setErrorType(1);
                    }
                    if (errorLayout.getErrorState() != 1)
                        ToastHelper.showShortToast(getString(R.string.tip_network_error));
                    tvRight.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void loadRecords() {
        // These guards read the label texts set in loadCourseData and onActivityResult. A label
        // change elsewhere can therefore enable or block loading.
        if ("您暂无学校".equals(schoolText.getText().toString()))
        {
            ToastHelper.showShortToast("您暂无学校信息，无法查看晨检信息");
            return;
        }

        if("选择班级".equals(classText.getText().toString()))
        {
            ToastHelper.showShortToast("请先选择班级");
            return;
        }

        if(loadingLayout != null)
            loadingLayout.setErrorType(2);
        if (UserSession.getInstance().isInitialized()) {
            HealthGatherRequest request = new HealthGatherRequest();
            // Page "1" with size "1000" fetches the whole list for the selection in one request.
            // status is sent as null.
            request.fetchTeacherRecordList("1", "1000", selectedSchoolId, selectedClassId, null, selectedDate, new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    HistoryCheckRecordListResponse rsp = (HistoryCheckRecordListResponse) response;
                    List<HistoryCheckRecordData> list = rsp.data;
                    // Clears the list before both branches, so rows from the previous selection
                    // never remain. An empty or null result sets loadingLayout state 3; rows set
                    // state 4.
                    records.clear();
                    if (list != null && list.size() > 0) {
                        records.addAll(list);
                        adapter.setRecords(records);
                        loadingLayout.setErrorType(4);
                    }
                    else if (list == null || list.size() == 0) {
                        adapter.setRecords(records);
                        loadingLayout.setErrorType(3);
                    }
                }

                @Override
                public void onError(Integer errorCode, String message) {
                    loadingLayout.setErrorType(1);
                    ToastHelper.showShortToast(message);
                }
            });
        }
    }

    @Override protected int getLayoutId() { return R.layout.activity_teacher_health_gather; }

    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId())
        {
            case R.id.rlSelectSchool:
                intent = new Intent(this, HomeWorkSelectActivity.class);
                // Returns without launching when course data is not loaded; the intent built above
                // is discarded.
                if (courseData == null) {
                    return;
                }
                intent.putExtra("title", "选择学校");
                intent.putExtra("classCourseData", courseData);
                intent.putExtra("type_select", 1);
                intent.putExtra("currentSchoolId", selectedSchoolId);
                // Both pickers use request code 99; onActivityResult tells them apart by result
                // code instead.
                startActivityForResult(intent, 99);
                break;
            case R.id.rlSelectClass:
                intent = new Intent(this, HomeWorkSelectActivity.class);
                if (courseData == null) {
                    return;
                }
                ClassCourseData.School tempSchool = null;
                // Looks up the selected school by id. The last match wins, and if none matches the
                // extra is null.
                for (ClassCourseData.School s : courseData.schools) {
                    if (s.schoolId.equals(selectedSchoolId)) {
                        tempSchool = s;
                    }
                }

                intent.putExtra("school", tempSchool);
                intent.putExtra("isSelectedClassId", selectedClassId);
                intent.putExtra("type_select", 4);
                startActivityForResult(intent, 99);
                break;
            case R.id.rlSelectDate:
                showDatePicker();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 10 carries a "school" extra. It switches the school, resets the class to
        // "-1" and shows the "选择班级" placeholder without reloading. loadRecords would refuse until
        // a class is picked. A school with no classes gets the no-class label and a disabled
        // selector instead.
        if (resultCode == 10 && intent != null) {
            ClassCourseData.School s = (ClassCourseData.School) intent.getSerializableExtra("school");
            selectedSchool = s;
            selectedSchoolId = s.schoolId;
            selectedClassId = "-1";

            schoolText.setText(s.schoolName);
            classText.setText("选择班级");
            classLayout.setOnClickListener(this);
            if (selectedSchool.classList == null || selectedSchool.classList.size() == 0) {
                classText.setText("您暂无班级信息");
                classLayout.setOnClickListener(null);
            }
        } else if (resultCode == 40 && intent != null) {
            ClassCourseData.ClassInfo classInfo = (ClassCourseData.ClassInfo) intent.getSerializableExtra("classInfo");
            selectedClassId = classInfo.classId;
            classText.setText(classInfo.gradeName + classInfo.className);
            loadRecords();
        }
    }

    private void showDatePicker() {
        // Opens the picker at the currently selected date.
        final DateSelectPopup popup = new DateSelectPopup(this, selectedDate);
        popup.setOnDateSelectedListener(new DateSelectPopup.OnDateSelectListener() {
            @Override
            public void onDateSelected(View view, String date) {
                dateText.setText(date);
                selectedDate = date;
                // Reloads for the new date, then restores full opacity and dismisses the popup.
                // The dismiss listener also restores it, so every way of closing the popup clears
                // the dim.
                loadRecords();
                setWindowAlpha(1);
                popup.dismiss();
            }
        });

        // Dims the activity window while the popup is open.
        setWindowAlpha(0.5f);

        popup.showAtLocation((View) findView(R.id.mainView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
    }

    /**
     * 设置窗口显示透明度
     * */
    public void setWindowAlpha(float f){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        // Exactly 1 clears FLAG_DIM_BEHIND and any other value adds it. Example: 0.5f sets alpha
        // 0.5 and adds the flag. setAttributes is needed for the changed alpha to take effect.
        if(f == 1)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onRequestServerFailed() {
        // This hook reloads the course data rather than the records, because the record filters
        // come from the school and class it provides.
        loadCourseData();
    }
}
