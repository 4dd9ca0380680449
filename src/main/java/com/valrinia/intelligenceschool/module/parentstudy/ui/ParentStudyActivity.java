/*
 * Builds the tabbed parent-study screen from a column list fetched from the server. loadColumns
 * reorders the columns, inserts a synthetic first column, creates one ParentStudyFragment per
 * column and wires a ViewPager and TabLayout to them. createFragments must fill the fragments
 * field before the pager adapter is built, because the adapter is given that list. On failure
 * errorLayout gets type 1, and onRequestServerFailed reruns loadColumns.
 */
package com.valrinia.intelligenceschool.module.parentstudy.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.TitleColumn;
import com.valrinia.intelligenceschool.entity.TitleColumnListResponse;
import com.valrinia.intelligenceschool.module.parentstudy.adapter.ParentStudyViewPagerAdapter;
import com.valrinia.intelligenceschool.module.parentstudy.api.ParentStudyApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.DensityUtil;
import com.valrinia.intelligenceschool.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class ParentStudyActivity extends BaseBackActivity implements ViewPager.OnPageChangeListener {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private List<BaseFragment> fragments;

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        viewPager = (ViewPager) findView(R.id.viewPager);
    }

    @Override
    protected void initData() {
        tvCenter.setText("智慧家长");

        // The indicator height is given in dp and converted to pixels for the current screen
        // density.
        tabLayout.setSelectedTabIndicatorHeight((int) DensityUtil.dpToPx(2.0F));

        loadColumns();
    }


    /**
     * Each fragment receives its column as a serialized argument under the key "titleColumn",
     * which ParentStudyFragment reads back in initData; the order matches titleColumns, so page i
     * shows column i.
     */
    private void createFragments(List<TitleColumn> titleColumns) {
        fragments = new ArrayList<>();
        for (int i = 0; i < titleColumns.size(); i++) {
            ParentStudyFragment fragment = new ParentStudyFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("titleColumn", titleColumns.get(i));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    private void loadColumns() {
        ParentStudyApi api = new ParentStudyApi();
        api.getTitleColumns(new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                TitleColumnListResponse listResponse = (TitleColumnListResponse) response;
                // A null data list leaves the screen unchanged; an empty one still yields a single
                // page for the synthetic column.
                if (listResponse.data != null) {
                    List<TitleColumn> list = listResponse.data;
                    // 第一个栏目移到最后，并在最前面加上“全部”
                    if (list.size() > 0) {
                        // Changes the response list in place. Example: server order A, B, C
                        // becomes B, C, A, and the insert below makes it synthetic, B, C, A.
                        TitleColumn titleColumn = list.remove(0);
                        list.add(titleColumn);
                    }
                    // Inserted at index 0, so the synthetic column is always the first tab and the
                    // first page.
                    list.add(0, new TitleColumn("0", "全部"));
                    for (TitleColumn data : list) {
                        tabLayout.addTab(tabLayout.newTab().setText(data.columnName));
                    }
                    createFragments(list);
                    ParentStudyViewPagerAdapter viewPagerAdapter =
                            new ParentStudyViewPagerAdapter(getSupportFragmentManager(), fragments, list);
                    viewPager.setAdapter(viewPagerAdapter);
                    viewPager.addOnPageChangeListener(ParentStudyActivity.this);
                    // Links tab selection and page swipes to each other; the tab titles come from
                    // the adapter's getPageTitle.
                    tabLayout.setupWithViewPager(viewPager);
                    MediaUtils.adjustTabLayoutPadding(tabLayout);
                    errorLayout.setErrorType(4);
                }
            }

            @Override
            public void onError(Integer errorCode, String message) {
                errorLayout.setErrorType(1);
            }
        });
    }

    @Override
    protected void onRequestServerFailed() {
        loadColumns();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parentstudy;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
