/*
 * Shows a paged list of organizations filtered by subject and district, with pull-to-refresh,
 * load-more paging and two dropdown pickers. Every load goes through loadOrganizations, which
 * sends courseId, selectedArea.cityCode and pageIndex with a page size of 10. onRefresh goes back
 * to page 1 and replaces the list, while the scroll listener and retry footer move pageIndex
 * forward and append. A popup pick or a city-change broadcast updates the filter fields and then
 * calls onRefresh. District names come from the hosting RoundLocationActivity's currentCity, so
 * that activity must set its field before the fragment builds its lists.
 */
package com.valrinia.intelligenceschool.module.roundlocation.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.ChinaCity;
import com.valrinia.intelligenceschool.entity.CourseInfo;
import com.valrinia.intelligenceschool.entity.OrganizationData;
import com.valrinia.intelligenceschool.entity.OrganizationListResponse;
import com.valrinia.intelligenceschool.module.roundlocation.adapter.OrganizationListAdapter;
import com.valrinia.intelligenceschool.module.roundlocation.api.RoundLocationApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.popup.SelectPopupWindow;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构界面
 */
public class OrganizationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OrganizationListAdapter.OnItemClickListener {

    private RelativeLayout subjectLayout; // 科目布局
    private RelativeLayout areaLayout; // 区域布局
    private RelativeLayout nearestLayout; // 离我最近布局
    private TextView subjectText;   // 科目TextView
    private TextView areaText;  // 区域TextView
    private ImageView subjectArrow; // 科目小箭头ImageView
    private ImageView areaArrow;   // 区域小箭头ImageView
    private EmptyLayout emptyLayout;  // 空白页和错误页Layout
    private SwipeRefreshLayout refreshLayout;   // 手势下滑刷新Layout
    private RecyclerView recyclerView; // 页面列表

    /**
     * Selected row in the subject popup. Row 0 is 全部 and row i stands for courseInfos[i-1].
     */
    private int subjectIndex; // 当前的科目索引
    /**
     * Selected row in the district popup. Row 0 is 全部, which leaves the request on the whole
     * city's code.
     */
    private int areaIndex;    // 当前的区域索引

    private ArrayList<CourseInfo> courseInfos; // 科目列表

    private String[] subjectNames = new String[]{"全部","语文","数学","英语"}; // 科目名称数组
    private String[] areaNames = new String[]{"全部","天河区","白云区","黄埔区","荔湾区","越秀区"};  // 区域名称数组

    private OrganizationListAdapter adapter; // 机构列表适配器
    private List<OrganizationData> organizations = new ArrayList<>(); // 机构列表
    /**
     * Last page requested. onRefresh sets it to 1, load more increments it before sending, and a
     * failed later page decrements it back.
     */
    private int pageIndex = 1;  // 默认起始的页面索引

    private LocalBroadcastManager localBroadcastManager;   // 本地广播
    private CityChangeReceiver cityReceiver; // 城市改变的接收者
    private ChinaCity.City currentCity; //  当前城市
    /**
     * Filter sent with each request. cityCode holds a district code after a district pick, and the
     * city code after 全部 or after buildAreaNames.
     */
    private ChinaCity.Area selectedArea = new ChinaCity.Area(null, null); // 已选区域

    private SelectPopupWindow popupWindow;   // 选择科目、区域的弹窗

    /**
     * Sent as the course filter. "0" is set for the 全部 row; otherwise it holds the courseId of the
     * picked CourseInfo.
     */
    private String courseId = "0";   // 科目id
    
    @Override
    protected int getLayoutId() {
        return R.layout.round_organization_fragment;
    }

    @Override
    protected void initViews(View view) {
        subjectLayout = (RelativeLayout) findView(R.id.rlSubject);
        areaLayout = (RelativeLayout) findView(R.id.rlArea);
        nearestLayout = (RelativeLayout) findView(R.id.rlRoundNearest);

        subjectText = (TextView) findView(R.id.tvSubject);
        areaText = (TextView) findView(R.id.tvArea);

        subjectArrow = (ImageView) findView(R.id.ivSubject);
        areaArrow = (ImageView) findView(R.id.ivArea);

        emptyLayout = (EmptyLayout) findView(R.id.errorLayout);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        // Read from the arguments that RoundLocationActivity.initFragments stores under the same
        // key. buildSubjectNames reads its size, so the list must be present.
        courseInfos = (ArrayList<CourseInfo>) getArguments().getSerializable("courseInfoList");

        // Starts with the empty layout hidden, using the same type 4 that the success path sets.
        emptyLayout.setErrorType(4);

        subjectLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        nearestLayout.setOnClickListener(this);

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        buildSubjectNames();  // 构建科目名称数组
        buildAreaNames(); // 构建区域名称数组

        adapter = new OrganizationListAdapter(getActivity(), organizations);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(new WrapperAdapter(adapter));
        recyclerView.addOnScrollListener(scrollListener);

        refreshLayout.setOnRefreshListener(this);
        // Starts the first load. The request itself is sent when the runnable posted by onRefresh
        // executes.
        onRefresh();

        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   // 点击事件
                // Only the network error page (type 1, set in onError) reacts to taps. The no-data
                // page (type 3) does not retry.
                if (emptyLayout.getErrorState() == 1) {
                    emptyLayout.setErrorType(2);
                    reload();   // 刷新界面
                }
            }
        });

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        cityReceiver = new CityChangeReceiver();    // 创建城市改变接收者
        IntentFilter filter = new IntentFilter("action_current_city_change");
        // Receives the city chosen in RoundLocationActivity.onActivityResult. It is unregistered
        // in onDestroy.
        localBroadcastManager.registerReceiver(cityReceiver, filter);   // 注册本地广播接收者
    }

    /**
     * 根据科目列表构建科目名称数组
     */
    private void buildSubjectNames() {
        // The array has one more slot than there are courses. Index 0 is 全部 and index i holds
        // courseInfos[i-1].courseName, so three courses give four names.
        subjectNames = new String[courseInfos.size() + 1];
        for(int i= 0; i<subjectNames.length; i++){
            if(i == 0){
                subjectNames[i] = "全部";
            } else {
                subjectNames[i] = courseInfos.get(i-1).courseName;
            }
        }
    }

    /**
     * 构建区域名称数组
     * 例如：广州下面的区域为{"全部","天河区","白云区","黄埔区","荔湾区","越秀区"}
     */
    private void buildAreaNames(){
        // Reads the activity's field, not this fragment's, and resets selectedArea to the whole
        // city, so any district code held before is overwritten.
        currentCity = ((RoundLocationActivity)getActivity()).currentCity;
        selectedArea.cityCode = currentCity.cityCode;
        selectedArea.cityName = currentCity.cityName;

        // A city without districts yields the single entry 全部, so the picker can then choose only
        // the whole city.
        if(currentCity.subCityList == null){
            areaNames = new String[1];
        } else {
            areaNames = new String[currentCity.subCityList.size() + 1];
        }

        for(int i = 0 ; i < areaNames.length; i++){
            if(i == 0){
                areaNames[i] = "全部";
            } else {
                areaNames[i] = currentCity.subCityList.get(i-1).cityName;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSubject: // 点击了科目，弹出科目列表
                // The current index is passed as the popup's selected item, so reopening reflects
                // the last pick.
                showPopup(v, subjectNames, subjectIndex);

                // While the popup is open the arrow turns 90° and the label turns green. The
                // dismiss listener in showPopup reverts both.
                rotateArrowUp(subjectArrow);

                subjectText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_green));
                subjectArrow.setImageResource(R.drawable.round_location_arrow_expand);
                break;
            case R.id.rlArea: // 点击了区域，弹出区域列表
                // The list is rebuilt on every open, so it follows the activity's current city.
                // The chosen district code is kept in case the popup closes without a pick.
                String areaCode = selectedArea.cityCode;
                buildAreaNames();
                selectedArea.cityCode = areaCode;
                showPopup(v, areaNames, areaIndex);

                rotateArrowUp(areaArrow);

                areaText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_green));
                areaArrow.setImageResource(R.drawable.round_location_arrow_expand);
                break;
            case R.id.rlRoundNearest: // 点击了离我最近
                Toast.makeText(getActivity(), "离我最近", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 显示选择科目和区域的弹窗
     *
     * @param anchor       所点击的view
     * @param sources      显示的数据源
     * @param selectedItem 已选的索引位置
     */
    private void showPopup(final View anchor, String[] sources, int selectedItem) {

        // Screen coordinates of the anchor. The popup is shown at the anchor's left edge, with its
        // y offset by the anchor's height so it sits just below.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

         popupWindow = new SelectPopupWindow(getActivity(),
                sources, -1, ViewGroup.LayoutParams.WRAP_CONTENT, 0, selectedItem);

        // 对该弹窗注册选择监听器
        popupWindow.setOnSelectListener(new SelectPopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String value) {
                // Dismissing first lets the dismiss listener below restore the arrow and the label
                // colour on a pick as well.
                popupWindow.dismiss();
                switch (anchor.getId()) {
                    case R.id.rlSubject: // 点击了科目
                        // 选择了科目后，刷新布局，加载数据
                        subjectIndex = position;
                        // Row 0 sends "0". Row 2, for example, sends courseInfos.get(1).courseId.
                        if(subjectIndex==0) {
                            courseId = "0";
                        } else {
                            courseId = courseInfos.get(subjectIndex-1).courseId;    // 科目id
                        }
                        subjectText.setText(subjectNames[subjectIndex]);

                        // The list is cleared before onRefresh because a refresh that returns no
                        // rows leaves organizations untouched. Without this step, rows from the
                        // old filter would stay on screen.
                        organizations.clear();
                        adapter.notifyDataSetChanged();
                        onRefresh();
                        break;
                    case R.id.rlArea: // 点击了区域，选区域的区县
                        // 设置区域名称
                        areaIndex = position;
                        // The district code is looked up by name. Picking "全部" matches no
                        // district, so cityCode keeps the city code set just before the loop. If
                        // two districts share a name, the last one wins.
                        selectedArea.cityName = areaNames[position];
                        selectedArea.cityCode = currentCity.cityCode;
                        if (currentCity.subCityList != null) {
                            for (ChinaCity.Area area : currentCity.subCityList) {
                                if (selectedArea.cityName.equals(area.cityName)) {
                                    selectedArea.cityCode = area.cityCode;
                                }
                            }
                        }

                        areaText.setText(areaNames[areaIndex]);

                        // 选择了区域后，刷新布局，加载数据
                        organizations.clear();
                        adapter.notifyDataSetChanged();
                        onRefresh();
                        break;
                }
            }
        });

        // 监听该弹窗消失的事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The anchor id picks which arrow rotates back. Any anchor other than the subject
                // row is treated as the area row.
                ImageView arrow = (anchor.getId() == R.id.rlSubject) ? subjectArrow : areaArrow;
                rotateArrowDown(arrow);

                switch (anchor.getId()) {
                    case R.id.rlSubject:
                        subjectText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_gray_dark));
                        subjectArrow.setImageResource(R.drawable.mine_arrow);
                        break;
                    case R.id.rlArea:
                        areaText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_gray_dark));
                        areaArrow.setImageResource(R.drawable.mine_arrow);
                        break;
                }
            }
        });

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight());   // 显示在指定view之下的位置
    }

    /**
     * 向上旋转箭头
     *
     * @param arrow
     */
    private void rotateArrowUp(ImageView arrow) {
        // Rotates from 0° to 90° about the view centre over 200 ms. setFillAfter keeps the arrow
        // at 90° until rotateArrowDown plays the reverse.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 90,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        arrow.startAnimation(rotateAnimation);
    }

    /**
     * 向下旋转箭头
     *
     * @param arrow
     */
    private void rotateArrowDown(ImageView arrow) {
        RotateAnimation rotateAnimation = new RotateAnimation(
                90, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        arrow.startAnimation(rotateAnimation);
    }

    // 对RecyclerView注册滚动事件监听
    private OnLoadMoreListener scrollListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView view, LoadingFooter.LoadingFooterState state) {
            // No page is requested while one is loading or a pull refresh runs. This keeps the
            // isRefresh flag in loadOrganizations false for every load-more request.
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }

            // TheEnd is set when a page returns fewer than 10 rows. Only a refresh resets it to
            // Normal.
            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                 return;
            }

            // When offline, the retry footer appears without touching pageIndex, so the increment
            // in retryListener requests the next page.
            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setFooterStateWithRetry(getActivity(), view, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                return;
            }

            LoadingFooterHelper.setFooterState(getActivity(), view, LoadingFooter.LoadingFooterState.Loading);

            if (LoadingFooterHelper.getFooterState(view) == LoadingFooter.LoadingFooterState.Loading) {
                // The increment and the request run on a later pass of the main looper. With page
                // 2 loaded, for example, pageIndex becomes 3 and page 3 is requested.
                new android.os.Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        loadOrganizations();
                    }
                });
            }
        }
    };

    // 恢复界面
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The footer shows Loading at once. If the device is still offline, it switches back
            // to the error footer after 1000 ms.
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);

            if (!NetworkUtils.isNetworkConnected()) {
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setFooterStateWithRetry(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    }
                }, 1000);
            } else {
                // A skipped or failed load leaves pageIndex on the last loaded page, so this
                // increment fetches the page that was never loaded.
                pageIndex++;
                loadOrganizations();
            }
        }
    };

    /**
     * 机构列表项的点击事件
     * @param view  item所在的view
     * @param position  item的索引
     */
    @Override
    public void onItemClick(View view, int position) { // 点击了某一个学校，跳转到机构详情页
        // position indexes organizations directly, and the detail screen receives only the
        // schoolId.
        OrganizationData organization = organizations.get(position);

        Intent intent = new Intent(getActivity(), OrganizationDetailActivity.class);
        intent.putExtra("schoolId", organization.schoolId);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The work is posted to the main looper, so the reload starts after the current callback
        // returns rather than inside it.
        new android.os.Handler().post(new Runnable() {
            @Override
            public void run() {
                // loadOrganizations records isRefreshing() to choose between replacing the list
                // with page 1 and appending a later page. So this flag must be set before the
                // request is sent.
                refreshLayout.setRefreshing(true);

                // Page 1 is requested here, so the next load more asks for page 2.
                pageIndex = 1;
                adapter.notifyDataSetChanged();
                loadOrganizations();
            }
        });
    }

    /**
     *  加载机构列表数据
     */
    private void loadOrganizations() {
        RoundLocationApi api = new RoundLocationApi();
        // The page and the refresh flag are captured at send time. The callbacks therefore judge a
        // response by the state when it was sent, not when it arrives.
        final int requestPage = pageIndex;
        final boolean isRefresh = refreshLayout.isRefreshing();
        // Arguments are the course filter, the area code (district or city), the page number and
        // the page size, the last two as strings.
        api.getOrganizationList(courseId,
                selectedArea.cityCode,
                pageIndex + "", "10",
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        OrganizationListResponse response = (OrganizationListResponse) obj;
                        // A page requested before the latest refresh is dropped.
                        if (!isRefresh && requestPage != pageIndex) {
                            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            return;
                        }
                        if (response.data != null) {
                            List<OrganizationData> data = response.data;

                            if (isRefresh) {
                                // A non-empty page 1 replaces the list. An empty one keeps
                                // whatever rows are present and shows the no-data page (type 3).
                                if (data != null && data.size() > 0) {
                                    organizations.clear();
                                    organizations.addAll(data);

                                    // A TheEnd footer left over from the previous query would stop
                                    // load more, so a fresh list resets it to Normal.
                                    if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                    }

                                    emptyLayout.setErrorType(4);    // 隐藏错误页面
                                }else {   // 列表为空
                                    emptyLayout.setErrorType(3);  // 显示错误页面，没有数据
                                }

                                adapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);  // 手势刷新结束
                            } else {
                                // Later pages are appended. A full page of 10 returns the footer
                                // to Normal so scrolling can fetch more, and a short page marks
                                // TheEnd. With 10, 10 and 4 rows, for example, the third page sets
                                // TheEnd.
                                organizations.addAll(data);

                                adapter.setOrganizations(organizations);    // 重新设置数据

                                // 改变底部的状态（正在加载、加载完毕）
                                if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && data.size() == 10) {
                                    LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                } else if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && data.size() < 10) {
                                    LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Integer errorCode, String strMsg) {
                        if (!isRefresh && requestPage != pageIndex) {
                            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            return;
                        }
                        // The error page appears only when no rows are shown. Otherwise the old
                        // rows stay, and a failed later page shows the retry footer.
                        if (isRefresh) {
                            if (organizations.size() == 0) {
                                emptyLayout.setErrorType(1);  // 显示错误页面，网络连接错误
                            }

                        } else {
                            // Undoes the increment from onLoadMore so pageIndex names the last
                            // loaded page. If page 3 fails, pageIndex drops back to 2 and a retry
                            // asks for 3 again.
                            pageIndex--;
                            LoadingFooterHelper.setFooterStateWithRetry(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                        }
                        // Cleared on both paths so that isRefreshing() stops blocking load more.
                        refreshLayout.setRefreshing(false);  // 手势刷新结束

                        ToastHelper.showShortToast(strMsg);
                    }
                });
    }
    
    // 加载数据，刷新布局
    protected void reload() {
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so broadcasts stop reaching this fragment once
        // it is destroyed.
        if (cityReceiver != null) {
            localBroadcastManager.unregisterReceiver(cityReceiver);  // 注销本地广播
        }
    }
    
    // 城市改变的接收者
    class CityChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The activity puts the chosen ChinaCity.City under "currentCity".
            ChinaCity.City city = (ChinaCity.City) intent.getSerializableExtra("currentCity");
            // A broadcast for the city already shown is ignored, so picking it again keeps the
            // current filters.
            if (city != null && !city.cityCode.equals(currentCity.cityCode)) {
                currentCity = city;

                // Both filters go back to 全部, and the labels go back to their placeholder titles
                // before the reload.
                courseId = "0";
                subjectIndex = 0;
                areaIndex = 0;

                areaText.setText("区域");
                subjectText.setText("科目");

                // buildAreaNames reads RoundLocationActivity.currentCity, which the activity sets
                // before sending this broadcast. It also resets selectedArea to the new city's
                // code.
                buildAreaNames();
                onRefresh();
            }
        }

    }
}
