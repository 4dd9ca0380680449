/*
 * Hosts the organization and activity pages in a NoScrollViewPager, switched by two tab labels,
 * and shows the current city in the title bar. initData first runs initTitleBar, which takes a
 * starting city from the session or a default. matchCurrentCity then swaps in the matching entry
 * from the province data, and both fragments are built from the intent's course and activity-type
 * lists. OrganizationFragment reads the public currentCity field to build its district list.
 * Picking a city in SelectCityActivity updates that field and then sends it as a local broadcast,
 * which OrganizationFragment's receiver handles.
 */
package com.valrinia.intelligenceschool.module.roundlocation.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.ActivityTypeData;
import com.valrinia.intelligenceschool.entity.ChinaCity;
import com.valrinia.intelligenceschool.entity.CourseInfo;
import com.valrinia.intelligenceschool.module.roundlocation.adapter.RoundEducationAdapter;
import com.valrinia.intelligenceschool.util.CityDataHelper;
import com.valrinia.intelligenceschool.util.DensityUtil;
import com.valrinia.intelligenceschool.widget.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 周边教育首页：包括机构和活动两部分
 */
public class RoundLocationActivity extends BaseBackActivity implements View.OnClickListener{

    private TextView organizationTab;  // 机构导航栏
    private TextView activityTab;    // 活动导航栏

    private NoScrollViewPager viewPager; // 页面数据管理员

    private ArrayList<BaseFragment> fragments; // 每个页面
    /**
     * Public so that OrganizationFragment.buildAreaNames can read it. onActivityResult sets it
     * before broadcasting, so the fragment sees the new city when it rebuilds.
     */
    public ChinaCity.City currentCity;    // 当前的城市

    private ArrayList<CourseInfo> courseInfos;  // 科目列表
    private ArrayList<ActivityTypeData> activityTypes;  // 活动类型列表

    @Override
    protected int getLayoutId() {
        return R.layout.activity_roundlocation;
    }

    @Override
    protected void initView() {
        organizationTab = (TextView) findView(R.id.tvOrganization);
        activityTab = (TextView) findView(R.id.tvActivity);
        viewPager = (NoScrollViewPager) findView(R.id.viewPager);

    }

    @Override
    protected void initData() {
        // Passed on unchanged to the fragments' arguments in initFragments.
        courseInfos = (ArrayList<CourseInfo>) getIntent().getSerializableExtra("courseInfoList");   // 科目列表
        activityTypes = (ArrayList<ActivityTypeData>) getIntent().getSerializableExtra("activityTypeDatas");    // 活动类型列表

        initTitleBar();   // 初始化标题栏

        // Must come after initTitleBar, which gives currentCity its first value, because
        // matchCurrentCity reads currentCity.cityCode.
        matchCurrentCity();

        initFragments();    // 初始化fragment列表

        // 创建页面适配器
        RoundEducationAdapter adapter = new RoundEducationAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);  // 管理机构、活动Fragment

        errorLayout.setErrorType(4);  // 主页的错误页需隐藏
    }

    // 初始化fragment
    private void initFragments(){
        fragments = new ArrayList<>();
        OrganizationFragment organizationFragment = new OrganizationFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("courseInfoList", courseInfos);
        organizationFragment.setArguments(bundle1);

        ActivityFragment activityFragment = new ActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("activityTypeDatas", activityTypes);
        activityFragment.setArguments(bundle);

        // The order of this list sets the page indices: 0 is organizations and 1 is activities, as
        // the tab handler in onClick expects.
        fragments.add(organizationFragment);
        fragments.add(activityFragment);
    }
    // 根据地理位置信息，选中匹配的当前页面city
    private void matchCurrentCity(){
        // The session's province data is used when present. Otherwise the city list is parsed by
        // CityDataHelper.
        ChinaCity choiceCity = UserSession.getInstance().getProvince();
        if(choiceCity == null) {
            choiceCity = CityDataHelper.parseCityList();
        }

        // Every province that has cities is scanned, and a city with the same code replaces
        // currentCity. The default city, built in initTitleBar from only a code and a name, is
        // thereby swapped for the full entry with any district list. If no code matches,
        // currentCity stays as it was.
        for (ChinaCity.Province province : choiceCity.data) {
            if (province.subCityList == null) {
                continue;
            }
            for (ChinaCity.City city : province.subCityList) {
                if (city.cityCode.equals(currentCity.cityCode)) {
                    currentCity = city;
                }
            }
        }
    }

    /**
     * 初始化标题栏：1、区域显示当前所在的城市 2、切换城市
     */
    private void initTitleBar(){

        tvCenter.setVisibility(View.GONE);    //　隐藏标题
        toggleButton.setVisibility(View.VISIBLE);   // 显示导航栏

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The label is fixed at 60 dp wide and 8 dp from the right edge. The 10 px right padding
        // set below keeps the arrow drawable off the edge.
        rightParams.width = (int) DensityUtil.dpToPx(60);
        rightParams.rightMargin = (int) DensityUtil.dpToPx(8);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvRight.setLayoutParams(rightParams);

       tvRight.setVisibility(View.VISIBLE);
        // With saved location data, the label shows that data's city and the session's selected
        // city becomes currentCity. Otherwise both fall back to 广州市.
        if(UserSession.getInstance().getLocationData()!=null){   // 保存了地理信息
            tvRight.setText(UserSession.getInstance().getLocationData().getCity());    // 显示当前所在的城市
            currentCity = UserSession.getInstance().getSelectedCity();
        }else{
            tvRight.setText("广州市");    // 默认为广州
            currentCity = new ChinaCity.City("440100","广州市");
        }
        tvRight.setPadding(0, 0, 10, 0);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.round_location_arrow);

        // The arrow drawable sits at the right end of the label text.
        tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);    // 右边向下小箭头

        organizationTab.setSelected(true);  // 默认为机构
        organizationTab.setOnClickListener(this);
        activityTab.setOnClickListener(this);

        ivLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ivLeft:   // 点击了返回
                finish();
                break;
            case R.id.tvOrganization:   // 点击了导航栏的机构
                organizationTab.setSelected(true);
                activityTab.setSelected(false);

                viewPager.setCurrentItem(0);
                break;
            case R.id.tvActivity:   // 点击了导航栏的活动
                organizationTab.setSelected(false);
                activityTab.setSelected(true);

                viewPager.setCurrentItem(1);
                break;
            case R.id.tvRight:   // 点击了标题栏右边的区域，弹出城市选择框
                // Request code 99 is matched in onActivityResult.
                startActivityForResult(new Intent(this, SelectCityActivity.class), 99);
                break;
        }
    }

    /**
     * 启动"选择城市"的Activity，当该Activity返回时，执行此方法
     *
     * @param requestCode：  startActivityForResult(intent,int requestCode)第二个参数
     * @param resultCode：目标Activity的setResult(int result)方法中传过来的参数result
     * @param data： 目标Activity返回给当前Activity的Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result that carries data is handled, and the city is read from its "city" extra.
        if(requestCode == 99 && data!=null){   // 返回了"选择城市"的返回值
            ChinaCity.City choiceCity = (ChinaCity.City) data.getSerializableExtra("city");
            tvRight.setText(choiceCity.cityName);   // 更新当前城市
            // The field is set before the broadcast, so the fragment's receiver, which calls
            // buildAreaNames and reads this field, rebuilds for the new city.
            currentCity = choiceCity;

            // 发送广播通知接收者：city城市改变
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            // The action and the extra key must match the IntentFilter and the
            // getSerializableExtra call in OrganizationFragment.
            Intent intent = new Intent("action_current_city_change");
            intent.putExtra("currentCity", currentCity);
            localBroadcastManager.sendBroadcast(intent);
        }
    }
}
