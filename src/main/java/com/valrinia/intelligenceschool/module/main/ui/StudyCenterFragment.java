/*
 * Shows the study-center tab: a city-keyed feed of banner ads, articles, schools and activities,
 * plus three entry tiles that open other screens. initViews binds the views and initData (which
 * needs those bindings) wires listeners and calls onRefresh, which posts a call to
 * loadStudyCenterData. On success the feed is stored in studyCenterData and showStudyCenterData
 * fills the banner and three adapters. A background thread then swaps each activity's area code
 * for a name from the local database and posts the result back. Course and activity-type lists
 * load once, separately, and are only read when the nearby-location tile is tapped.
 */
package com.valrinia.intelligenceschool.module.main.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.DevelopingActivity;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.db.AppDatabaseHelper;
import com.valrinia.intelligenceschool.entity.ActivityTypeData;
import com.valrinia.intelligenceschool.entity.ActivityTypeListResponse;
import com.valrinia.intelligenceschool.entity.ChinaCity;
import com.valrinia.intelligenceschool.entity.CourseInfo;
import com.valrinia.intelligenceschool.entity.CourseInfoListResponse;
import com.valrinia.intelligenceschool.entity.StudyCenterData;
import com.valrinia.intelligenceschool.entity.StudyCenterResponse;
import com.valrinia.intelligenceschool.module.studycenter.adapter.ActivityAdapter;
import com.valrinia.intelligenceschool.module.studycenter.adapter.ArticleAdapter;
import com.valrinia.intelligenceschool.module.studycenter.adapter.SchoolAdapter;
import com.valrinia.intelligenceschool.module.studycenter.model.StudyCenterLoader;
import com.valrinia.intelligenceschool.module.parentstudy.ui.ArticleDetailActivity;
import com.valrinia.intelligenceschool.module.parentstudy.ui.ParentStudyActivity;
import com.valrinia.intelligenceschool.module.roundlocation.api.RoundLocationApi;
import com.valrinia.intelligenceschool.module.roundlocation.ui.ActivityDetailActivity;
import com.valrinia.intelligenceschool.module.roundlocation.ui.OrganizationDetailActivity;
import com.valrinia.intelligenceschool.module.roundlocation.ui.RoundLocationActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.emall.banner.BannerImageLoader;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance handles both the pull-to-refresh gesture and clicks on the three entry tiles
 * registered in initData.
 */
public class StudyCenterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{
    private SwipeRefreshLayout swipeRefreshLayout;
    private EmptyLayout emptyLayout;

    private Banner banner;
    /**
     * False until the first successful load; that load calls setImages and start, and every later
     * load calls update, so the banner is started only once.
     */
    private boolean bannerStarted = false;

    private RelativeLayout parentStudyLayout;
    private RelativeLayout roundLocationLayout;
    private TextView roundTextView;
    private RelativeLayout onLineClassLayout;

    private RecyclerView articleRecyclerView;
    private RecyclerView organizationRecyclerView;
    private RecyclerView activityRecyclerView;

    private LinearLayout articleTitleLayout;
    private LinearLayout organizationTitleLayout;
    private LinearLayout activityTitleLayout;

    private ArticleAdapter articleAdapter;
    private SchoolAdapter organizationAdapter;
    private ActivityAdapter activityAdapter;
    private LinearLayoutManager activityLayoutManager;
    /**
     * Empty lists handed to the adapters at construction; later content reaches the adapters
     * through setData.
     */
    private List<StudyCenterData.ArticleData> articleList = new ArrayList<>();
    private List<StudyCenterData.SchoolInfo> schoolInfoList = new ArrayList<>();
    private List<StudyCenterData.ActivityData> activityList = new ArrayList<>();

    /**
     * Last feed that loaded successfully, null until then; the item click handlers index into it
     * and the address lookup compares against it to drop stale results.
     */
    private StudyCenterData studyCenterData;
    /**
     * Bound to the looper of the thread that creates the fragment; the background address lookup
     * posts its view update through it.
     */
    private Handler handler = new Handler();

    /**
     * Declared as ArrayList so each can go straight into an Intent extra when the nearby-location
     * screen is opened.
     */
    private ArrayList<CourseInfo> courseInfoList = new ArrayList<>();
    private ArrayList<ActivityTypeData> activityTypeList = new ArrayList<>();

    @Override
    protected void initViews(View contentView) {
        // Finds its own views, so it does not depend on the field lookups below.
        initStatusBar();
        this.swipeRefreshLayout = findView(R.id.refreshLayout);
        this.emptyLayout = findView(R.id.errorLayout);

        this.banner = findView(R.id.banner);

        this.parentStudyLayout = findView(R.id.rlParentStudy);
        this.roundLocationLayout = findView(R.id.rlRoundLocation);
        this.roundTextView = findView(R.id.tvRound);
        this.onLineClassLayout = findView(R.id.rlOnLineClass);

        this.articleRecyclerView = findView(R.id.recyclerViewArticle);
        this.organizationRecyclerView = findView(R.id.recyclerViewOrganization);
        this.activityRecyclerView = findView(R.id.recyclerViewActivity);
        this.articleTitleLayout = findView(R.id.llArticleTitle);
        this.organizationTitleLayout = findView(R.id.llOrganizationTitle);
        this.activityTitleLayout = findView(R.id.llActivityTitle);
    }

    @Override
    protected void initData() {
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        banner.setImageLoader(new BannerImageLoader());

        parentStudyLayout.setOnClickListener(this);
        roundLocationLayout.setOnClickListener(this);
        onLineClassLayout.setOnClickListener(this);

        initRecyclerViews();
        swipeRefreshLayout.setOnRefreshListener(this);
        // Starts the first load at once, without waiting for a pull gesture.
        onRefresh();

        // Tapping the error view retries only in the failed state 1; switching to state 2 first
        // means further taps during the retry do nothing until a new failure sets 1 again.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // error state 1 is set when loading failed; 2 while retrying
                if (emptyLayout.getErrorState() == 1) {
                    emptyLayout.setErrorType(2);
                    retryLoad();
                }
            }
        });

        // Both run once per initData, not on pull-to-refresh; their errors are ignored, so on
        // failure the lists stay empty or keep earlier content.
        loadCourseInfoList();
        loadActivityTypeList();
    }

    private void initRecyclerViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        articleRecyclerView.setLayoutManager(linearLayoutManager);
        articleRecyclerView.setNestedScrollingEnabled(false);
        articleAdapter = new ArticleAdapter(getActivity(),articleList);
        articleAdapter.setOnItemClickListener(articleClickListener);
        articleRecyclerView.setAdapter(articleAdapter);

        // Schools are laid out two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        gridLayoutManager.setAutoMeasureEnabled(true);
        organizationRecyclerView.setLayoutManager(gridLayoutManager);
        organizationRecyclerView.setNestedScrollingEnabled(false);
        organizationAdapter = new SchoolAdapter(getActivity(),schoolInfoList);
        organizationAdapter.setOnItemClickListener(new SchoolAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), OrganizationDetailActivity.class);
                // The position indexes studyCenterData's list, the same list last given to this
                // adapter; if that list is null the detail screen opens with no id extra.
                if(studyCenterData.schoolInfoList != null)
                    intent.putExtra("schoolId",studyCenterData.schoolInfoList.get(position).id);
                startActivity(intent);
            }
        });
        organizationRecyclerView.setAdapter(organizationAdapter);

        activityLayoutManager = new LinearLayoutManager(getActivity());
        activityLayoutManager.setSmoothScrollbarEnabled(true);
        activityLayoutManager.setAutoMeasureEnabled(true);
        activityRecyclerView.setLayoutManager(activityLayoutManager);
        activityRecyclerView.setNestedScrollingEnabled(false);
        activityAdapter = new ActivityAdapter(getActivity(),activityList);
        activityAdapter.setOnItemClickListener(new ActivityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                // Same indexing rule as the school list: the position maps into
                // studyCenterData.activityList, and a null list sends no id.
                if(studyCenterData.activityList != null)
                    intent.putExtra("activityId",studyCenterData.activityList.get(position).id);
                startActivity(intent);
            }
        });
        activityRecyclerView.setAdapter(activityAdapter);
    }

    @Override
    public void onClick(View v) {
        // The destination depends on which tile was tapped; the nearby-location screen gets both
        // lookup lists as they stand, which may still be empty if their requests have not
        // finished.
        Intent intent = null;
        switch (v.getId()){
            case R.id.rlParentStudy:
                intent = new Intent(getActivity(), ParentStudyActivity.class);
                break;
            case R.id.rlRoundLocation:
                intent = new Intent(getActivity(), RoundLocationActivity.class);
                intent.putExtra("courseInfoList",courseInfoList);
                intent.putExtra("activityTypeDatas",activityTypeList);
                break;
            case R.id.rlOnLineClass:
                intent = new Intent(getActivity(), DevelopingActivity.class);
                intent.putExtra("name","线上课堂");
                break;
        }

        startActivity(intent);
    }

    private void initStatusBar() {
        View statusBarView = findView(R.id.statusBarView);
        TextView tvTitle = (TextView) findView(R.id.tvTitle);

        // Below KitKat the status-bar spacer view is removed; from KitKat on it keeps its layout
        // visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            statusBarView.setVisibility(View.GONE);
        }

        tvTitle.setText("学堂");
    }

    private void loadStudyCenterData(){
        ChinaCity.City city = UserSession.getInstance().getSelectedCity();
        // Fallback code used whenever the session has no selected city.
        String cityCode = "440100";
        if(city != null){
            cityCode = city.cityCode;
        }
        StudyCenterLoader loader = new StudyCenterLoader();
        loader.loadStudyCenter(cityCode, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                StudyCenterResponse studyCenterResponse = (StudyCenterResponse)response;
                // Stored before display so the click handlers and the stale check in
                // updateActivityAddresses see the new feed.
                studyCenterData = studyCenterResponse.data;
                showStudyCenterData(studyCenterData);
            }
            @Override
            public void onError(Integer errorCode, String message) {
                // The full-screen error (state 1) appears only when this was a refresh and nothing
                // has ever loaded. A first-launch failure gives state 1 and no toast, while a
                // later failure with data on screen leaves the old content and shows a toast.
                if (swipeRefreshLayout.isRefreshing() && studyCenterData == null){
                    emptyLayout.setErrorType(1);
                }
                swipeRefreshLayout.setRefreshing(false);
                // Checked after the line above may have set state 1, so the toast and the error
                // view are never shown together for the same failure.
                if(emptyLayout.getErrorState() != 1) {
                    ToastHelper.showShortToast(getString(R.string.tip_network_error));
                }
            }
        });
    }

    private void loadCourseInfoList(){
        RoundLocationApi roundLocationApi = new RoundLocationApi();
        roundLocationApi.getCourseInfoList(new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                CourseInfoListResponse responseApi = (CourseInfoListResponse)response;
                if(responseApi.data != null){
                    // Clear then addAll replaces earlier content, and a null payload leaves the
                    // current list untouched.
                    if(courseInfoList.size() > 0)
                        courseInfoList.clear();
                    courseInfoList.addAll(responseApi.data);
                    // move the first course to the end of the list
                    if(!courseInfoList.isEmpty()){
                        CourseInfo courseInfo = courseInfoList.remove(0);
                        courseInfoList.add(courseInfo);
                    }
                }
            }
            @Override
            public void onError(Integer errorCode, String message) {
            }
        });
    }

    private void loadActivityTypeList(){
        RoundLocationApi roundLocationApi = new RoundLocationApi();
        roundLocationApi.getActivityTypeList(new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                ActivityTypeListResponse responseApi = (ActivityTypeListResponse)response;
                if(responseApi.data != null){
                    if(activityTypeList.size() > 0)
                        activityTypeList.clear();
                    activityTypeList.addAll(responseApi.data);
                }
            }
            @Override
            public void onError(Integer errorCode, String message) {
            }
        });
    }

    private void showStudyCenterData(final StudyCenterData data){
        List<String> bannerImages = new ArrayList<>();
        // Banner images follow the ad order, one photo per ad.
        for(StudyCenterData.AdvertiseData adData : data.adList){
            bannerImages.add(adData.photo);
        }

        if(bannerStarted)
            banner.update(bannerImages);
        else {
            banner.setImages(bannerImages);
            banner.start();
            bannerStarted = true;
        }

        // Each section title is hidden when its list is empty, and shown again if a later load
        // brings items.
        articleTitleLayout.setVisibility(data.articleList.size() == 0 ? View.GONE : View.VISIBLE);
        articleAdapter.setData(data.articleList);
        organizationTitleLayout.setVisibility(data.schoolInfoList.size() == 0 ? View.GONE : View.VISIBLE);
        organizationAdapter.setData(data.schoolInfoList);
        activityTitleLayout.setVisibility(data.activityList.size() == 0 ? View.GONE : View.VISIBLE);
        activityAdapter.setData(data.activityList);

        // The lists are shown first with the addresses as received; the lookup then refreshes the
        // activity list once names are resolved.
        updateActivityAddresses(data);
        swipeRefreshLayout.setRefreshing(false);
        // Moves the empty layout out of the failed state 1, so taps on it no longer trigger a
        // retry.
        emptyLayout.setErrorType(4);
    }

    private void updateActivityAddresses(final StudyCenterData data){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the database is opened for this one pass and closed
                // before the result is posted.
                AppDatabaseHelper databaseHelper = new AppDatabaseHelper(getActivity());
                SQLiteDatabase db = databaseHelper.getReadableDatabase();
                if(data.activityList != null){
                    Cursor cursor;
                    for (int i = 0; i < data.activityList.size(); i++) {
                        // Each activity's areaCode is matched against the city table; the first
                        // matching row's name overwrites that activity's address, and with no
                        // match the address is left as it was.
                        cursor = db.query("city", new String[]{"cityName"}, "cityCode=?", new String[]{data.activityList.get(i).areaCode},null, null, null);
                        if (cursor.moveToNext()) {
                            String areaName = cursor.getString(0);
                            data.activityList.get(i).address = areaName;
                        }
                        cursor.close();
                    }
                }
                db.close();
                // Adapter and view changes must happen on the handler's thread, so the result is
                // posted back rather than applied here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If a newer refresh has replaced studyCenterData in the meantime, this
                        // result belongs to an old feed and is dropped; the check compares
                        // references, not contents.
                        if(data != studyCenterData)
                            return;
                        if(data.activityList.size() == 0)
                            activityTitleLayout.setVisibility(View.GONE);
                        activityAdapter.setData(data.activityList);
                    }
                });

            }
        }).start();
    }

    @Override
    public void onRefresh() {
        //触发自动刷新
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadStudyCenterData();
            }
        });
    }

    /**
     * A retry is exactly a refresh; the error state was already set to 2 by the caller.
     */
    private void retryLoad() {
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.study_center_fragment;
    }

    /**
     * Created with the fragment instance, so it already exists when initRecyclerViews attaches it.
     * Like the other handlers, it reads the id from studyCenterData and omits it when the list is
     * null.
     */
    private ArticleAdapter.OnItemClickListener articleClickListener = new ArticleAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
            if(studyCenterData.articleList != null){
                intent.putExtra("articleId",studyCenterData.articleList.get(position).id);
            }
            startActivity(intent);
        }
    };
}
