/*
 * Shows staff absence notes in two swipeable pages, one TeacherAbsenceFragment per page, with each
 * fragment told by its requestUrl argument which endpoint to list. The title-bar text button opens
 * EditAbsenceActivity to file a new note.
 */
package com.valrinia.intelligenceschool.module.absence.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.module.absence.adapter.TeacherAbsenceViewPagerAdapter;
import com.valrinia.intelligenceschool.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 教职工请假（我的审批、我的请假）
 */
public class TeacherAbsenceActivity extends BaseBackActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TeacherAbsenceViewPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_absence;
    }

    @Override
    protected void initView() {
        tabLayout = findView(R.id.tabLayout);
        viewPager = findView(R.id.viewPager);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.absence_list);
        errorLayout.setErrorType(4);

        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.absence);
        tvRight.setOnClickListener(this);

        // setupWithViewPager below removes these tabs and rebuilds them from the adapter.
        tabLayout.addTab(tabLayout.newTab().setText("我的审批"));
        tabLayout.addTab(tabLayout.newTab().setText("我的请假"));

        // Fragment order sets page order: page 0 lists notes from myApproval and page 1 notes from
        // myApply.
        List<BaseFragment> fragList = new ArrayList<>();

        TeacherAbsenceFragment frag_1 = new TeacherAbsenceFragment();
        Bundle args_1 = new Bundle();
        args_1.putString("requestUrl", "/schoolAbsenceNote/myApproval");
        frag_1.setArguments(args_1);

        TeacherAbsenceFragment frag_2 = new TeacherAbsenceFragment();
        Bundle args_2 = new Bundle();
        args_2.putString("requestUrl", "/schoolAbsenceNote/myApply");
        frag_2.setArguments(args_2);


        fragList.add(frag_1);
        fragList.add(frag_2);

        pagerAdapter = new TeacherAbsenceViewPagerAdapter(getSupportFragmentManager(), fragList);
        viewPager.setAdapter(pagerAdapter);
        // Links tab taps and page swipes, so selecting either one moves the other.
        tabLayout.setupWithViewPager(viewPager);
        MediaUtils.adjustTabLayoutPadding(tabLayout);
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar text button is handled here.
        switch (v.getId()) {
            case R.id.tvRight:
                startActivity(new Intent(this, EditAbsenceActivity.class));
                break;
        }
    }
}
