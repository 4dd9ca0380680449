/*
 * Lets the caller pick a school, several classes, a course or one class, chosen by the type_select
 * extra, and returns the choice through setResult. setupAdapter reads that mode's data from the
 * intent and attaches the matching adapter with this activity as its listener. The single-choice
 * modes finish on the first tap with result codes 10, 30 or 40. The multi-class mode toggles ids
 * in selectedClassIds and returns them with code 20 only when the complete icon is tapped.
 */
package com.valrinia.intelligenceschool.module.homework.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.ClassCourseData;
import com.valrinia.intelligenceschool.module.homework.adapter.ClassInfoSelectAdapter;
import com.valrinia.intelligenceschool.module.homework.adapter.ClassSelectAdapter;
import com.valrinia.intelligenceschool.module.homework.adapter.CourseSelectAdapter;
import com.valrinia.intelligenceschool.module.homework.adapter.SchoolSelectAdapter;
import com.valrinia.intelligenceschool.widget.ToastHelper;

import java.util.ArrayList;

/**
 * 通用选择班级
 */
public class HomeWorkSelectActivity extends BaseBackActivity implements View.OnClickListener
        , ClassSelectAdapter.OnClassSelectListener
        , SchoolSelectAdapter.OnSchoolSelectListener
        , ClassInfoSelectAdapter.OnClassInfoSelectListener
        , CourseSelectAdapter.OnCourseSelectListener {

    private RecyclerView listView;
    private ClassSelectAdapter classAdapter;
    /**
     * Set only in mode 2, first from the intent and then on each toggle; the complete icon, which
     * reads it, is visible only in that mode.
     */
    private ArrayList<String> selectedClassIds;

    /**
     * 获取View
     */
    @Override
    protected void initView() {
        listView = (RecyclerView) findView(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);

    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        // An empty or missing title falls back to the select-class string.
        if (TextUtils.isEmpty(title)) {
            tvCenter.setText(R.string.select_class);
        } else {
            tvCenter.setText(title);
        }

        // Error type 4 is set at once, since nothing is loaded from the server and every list
        // comes from the intent.
        errorLayout.setErrorType(4);
        tvRight.setVisibility(View.GONE);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.complete_icon);
        ivRight.setOnClickListener(this);
        setupAdapter();
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        // A missing type_select extra falls back to mode 1, the school list. Each mode expects its
        // own extras to be present.
        switch (getIntent().getIntExtra("type_select", 1)) {
            case 1:
                //适配器，学校
                ivRight.setVisibility(View.INVISIBLE);
                ClassCourseData classCourseData = (ClassCourseData) getIntent().getSerializableExtra("classCourseData");
                String currentSchoolId = getIntent().getStringExtra("currentSchoolId");
                SchoolSelectAdapter schoolAdapter = new SchoolSelectAdapter(this, classCourseData.schools, currentSchoolId);
                schoolAdapter.setOnSchoolSelectListener(this);
                listView.setAdapter(schoolAdapter);
                break;
            case 2:
                //班级
                ivRight.setVisibility(View.VISIBLE);
                ClassCourseData.School school = (ClassCourseData.School) getIntent().getSerializableExtra("school");
                // The ids the caller already chose start the selection, so reopening the picker
                // keeps earlier choices.
                selectedClassIds = (ArrayList<String>) getIntent().getSerializableExtra("isSelectedClassIds");
                classAdapter = new ClassSelectAdapter(this, school.classList, selectedClassIds);
                classAdapter.setOnClassSelectListener(this);
                listView.setAdapter(classAdapter);
                break;
            case 3:
                //适配器，科目
                ivRight.setVisibility(View.INVISIBLE);
                ArrayList<ClassCourseData.Course> courses = (ArrayList<ClassCourseData.Course>) getIntent().getSerializableExtra("courses");
                String currentSubjectId = getIntent().getStringExtra("currentSubjectId");
                CourseSelectAdapter courseAdapter = new CourseSelectAdapter(this, courses, currentSubjectId);
                courseAdapter.setOnCourseSelectListener(this);
                listView.setAdapter(courseAdapter);
                break;
            case 4:
                //适配器，班级
                ivRight.setVisibility(View.INVISIBLE);
                ClassCourseData.School classInfoSchool = (ClassCourseData.School) getIntent().getSerializableExtra("school");
                String classId = getIntent().getStringExtra("isSelectedClassId");
                ClassInfoSelectAdapter classInfoAdapter = new ClassInfoSelectAdapter
                        (this, classInfoSchool.classList, classId);
                classInfoAdapter.setOnClassInfoSelectListener(this);
                listView.setAdapter(classInfoAdapter);
                break;
        }
    }

    /**
     * 学校列表点击监听
     *
     * @param view     点击的view
     * @param position 关注的项位置
     */
    @Override
    public void onItemClick(View view, int position, ClassCourseData.School school) {

        Intent data = new Intent();
        data.putExtra("school", school);
        // Result code 10 marks a school pick; each mode uses its own code so the caller's result
        // handler can tell them apart.
        setResult(10, data);
        finish();
    }

    /**
     * 班级列表点击监听
     *
     * @param v             点击的view
     * @param position      关注的项的位置
     * @param classInfoList 班级列表
     * @param isClassIds    已选择的班级
     */
    @Override
    public void onItemClick(View v, int position, ArrayList<ClassCourseData.ClassInfo> classInfoList, ArrayList<String> isClassIds) {
        // Tapping toggles the class id: with ["c1"] selected, tapping the class with id "c2" gives
        // ["c1", "c2"], and tapping "c1" again then gives ["c2"]. The list the adapter reports is
        // kept in selectedClassIds for the complete icon, and the adapter is redrawn to show the
        // new checks.
        String classId = classInfoList.get(position).classId;
        if (isClassIds.contains(classId)) {
            isClassIds.remove(classId);
        } else {
            isClassIds.add(classId);
        }
        selectedClassIds = isClassIds;
        classAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivRight:
                // An empty selection shows a toast and keeps the screen open, so code 20 always
                // returns at least one id.
                if (selectedClassIds.size() == 0) {
                    ToastHelper.showShortToast(R.string.please_select_at_least_a_class);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("isSelectedClassIds", selectedClassIds);
                setResult(20, data);
                finish();
                break;
        }
    }

    /**
     * 科目列表点击监听
     *
     * @param v      点击的view
     * @param course 科目实体类
     */
    @Override
    public void onItemClick(View v, int position, ClassCourseData.Course course) {
        Intent data = new Intent();
        data.putExtra("course", course);
        // Course picks return code 30 and finish at once.
        setResult(30, data);
        finish();
    }

    /**
     * 班级列表点击监听
     *
     * @param v            点击的view
     * @param position     关注的项的位置
     * @param classInfo    班级实体类
     */
    @Override
    public void onItemClick(View v, int position, ClassCourseData.ClassInfo classInfo) {
        Intent data = new Intent();
        data.putExtra("classInfo", classInfo);
        // Single-class picks return code 40 at once; unlike mode 2 there is no confirm step.
        setResult(40, data);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selectclass;
    }
}
