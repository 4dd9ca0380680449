package com.valrinia.intelligenceschool.module.main.ui;

import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.WebModuleActivity;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.ClassCourseDataResponse;
import com.valrinia.intelligenceschool.entity.HomeData;
import com.valrinia.intelligenceschool.entity.HomeModule;
import com.valrinia.intelligenceschool.entity.HomeRespone;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.emall.sort.BoleSortData;
import com.valrinia.intelligenceschool.entity.emall.sort.RootSortData;
import com.valrinia.intelligenceschool.module.absence.ui.AbsenceActivity;
import com.valrinia.intelligenceschool.module.absence.ui.TeacherAbsenceActivity;
import com.valrinia.intelligenceschool.module.announcement.ui.AnnouncementActivity;
import com.valrinia.intelligenceschool.module.attendance.ui.AttendanceActivity;
import com.valrinia.intelligenceschool.module.attendancemanager.ui.AttendanceRecordActivity;
import com.valrinia.intelligenceschool.module.attendancemanager.ui.StudentAttendanceActivity;
import com.valrinia.intelligenceschool.module.classplaque.ui.ClassPlaqueHomeActivity;
import com.valrinia.intelligenceschool.module.communication.ui.CommunicationActivity;
import com.valrinia.intelligenceschool.module.contact.ContactActivity;
import com.valrinia.intelligenceschool.module.dormitorymanager.ui.DormitoryManagerActivity;
import com.valrinia.intelligenceschool.module.emall.ui.EmallSortActivity;
import com.valrinia.intelligenceschool.module.healthgather.ui.HealthGatherActivity;
import com.valrinia.intelligenceschool.module.healthgather.ui.TeacherHealthGatherActivity;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
import com.valrinia.intelligenceschool.module.homework.ui.HomeWorkActivity;
import com.valrinia.intelligenceschool.module.homework.ui.TeacherHomeWorkActivity;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.module.roundlocation.ui.OrganizationDetailActivity;
import com.valrinia.intelligenceschool.module.schoolbus.ui.SchoolBusSelectClassActivity;
import com.valrinia.intelligenceschool.module.schoolbus.ui.SchoolBusSelectStudentActivity;
import com.valrinia.intelligenceschool.module.score.ScoreActivity;
import com.valrinia.intelligenceschool.module.video.ui.VideoSchoolListActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.HomeMenuConfig;
import com.valrinia.intelligenceschool.util.JsonUtil;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.emall.banner.BannerImageLoader;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页：功能模块（含未读数）、刷卡信息、滚动新闻和广告
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private Banner banner;
    private boolean bannerStarted = false;
    private TextView rollingNewsView;

    private LinearLayout swipeCardLayout;
    private ImageView swipePhotoView;
    private TextView swipeUserNameView;
    private TextView swipeClassView;
    private TextView swipeStatusView;
    private TextView swipeTemperatureView;
    private TextView swipeTimeView;

    private RecyclerView moduleRecyclerView;
    private ModuleAdapter moduleAdapter;
    private List<HomeModule> modules = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    protected void initViews(View view) {
        View statusBarView = findView(R.id.statusBarView);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            statusBarView.setVisibility(View.GONE);
        }
        titleView = findView(R.id.tvTitle);
        refreshLayout = findView(R.id.refreshLayout);
        banner = findView(R.id.banner);
        rollingNewsView = findView(R.id.tvRollingNews);

        swipeCardLayout = findView(R.id.llSwipeCard);
        swipePhotoView = findView(R.id.ivSwipePhoto);
        swipeUserNameView = findView(R.id.tvSwipeUserName);
        swipeClassView = findView(R.id.tvSwipeClass);
        swipeStatusView = findView(R.id.tvSwipeStatus);
        swipeTemperatureView = findView(R.id.tvSwipeTemperature);
        swipeTimeView = findView(R.id.tvSwipeTime);

        moduleRecyclerView = findView(R.id.recyclerViewModule);
    }

    @Override
    protected void initData() {
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        refreshLayout.setOnRefreshListener(this);

        banner.setImageLoader(new BannerImageLoader());

        moduleRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        moduleRecyclerView.setNestedScrollingEnabled(false);
        moduleAdapter = new ModuleAdapter();
        moduleRecyclerView.setAdapter(moduleAdapter);

        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * 按当前登录状态重新展示模块并加载首页数据；游客只展示默认菜单
     */
    public void refresh() {
        // 视图还未创建时，initData 会加载
        if (rootView == null) {
            return;
        }
        LoginUser loginUser = UserSession.getInstance().getLoginUser();
        if (UserSession.getInstance().isInitialized() && loginUser != null && !TextUtils.isEmpty(loginUser.schoolName)) {
            titleView.setText(loginUser.schoolName);
        } else {
            titleView.setText(R.string.main_home);
        }

        showModules();
        if (UserSession.getInstance().isInitialized()) {
            refreshLayout.setRefreshing(true);
            loadHomeData();
        } else {
            showHomeData(null);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 登录用户展示登录时下发的模块，游客展示 HomeMenuConfig 的默认菜单
     */
    private void showModules() {
        modules.clear();
        ArrayList<HomeModule> homeModules = UserSession.getInstance().getHomeModules();
        if (UserSession.getInstance().isInitialized() && homeModules != null) {
            modules.addAll(homeModules);
        } else {
            for (int i = 0; i < HomeMenuConfig.menuKeys.length; i++) {
                HomeModule module = new HomeModule();
                module.code = HomeMenuConfig.menuKeys[i];
                module.name = HomeMenuConfig.menuTitles[i];
                module.actionType = HomeModule.TYPE_MODULE_NATIVE;
                modules.add(module);
            }
        }
        moduleAdapter.notifyDataSetChanged();
    }

    private void loadHomeData() {
        String params = JsonUtil.toJson(new HashMap<String, Object>());
        ApiClient.requestService("/home/data", params, HomeRespone.class, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                refreshLayout.setRefreshing(false);
                showHomeData(((HomeRespone) response).data);
            }

            @Override
            public void onError(Integer code, String msg) {
                refreshLayout.setRefreshing(false);
                ToastHelper.showShortToast(R.string.tip_network_error);
            }
        });
    }

    private void showHomeData(HomeData data) {
        //刷卡信息
        if (data != null && data.swipeCardInfo != null) {
            HomeData.SwipeCardInfo cardInfo = data.swipeCardInfo;
            swipeCardLayout.setVisibility(View.VISIBLE);
            Glide.with(swipePhotoView.getContext()).load(cardInfo.photo).placeholder(R.drawable.home_check_image)
                    .error(R.drawable.home_check_image).into(swipePhotoView);
            swipeUserNameView.setText(cardInfo.userName);
            swipeClassView.setText(cardInfo.gradeClassName);
            swipeStatusView.setText(cardInfo.status);
            swipeTemperatureView.setText(cardInfo.temperature);
            swipeTimeView.setText(cardInfo.createTime);
        } else {
            swipeCardLayout.setVisibility(View.GONE);
        }

        //滚动新闻
        if (data != null && data.rollingNews != null && !data.rollingNews.isEmpty()) {
            StringBuilder news = new StringBuilder();
            for (HomeData.RollingNews rollingNews : data.rollingNews) {
                if (news.length() > 0) {
                    news.append("    ");
                }
                news.append(rollingNews.text);
            }
            rollingNewsView.setText(news.toString());
            rollingNewsView.setSelected(true);
            rollingNewsView.setVisibility(View.VISIBLE);
        } else {
            rollingNewsView.setVisibility(View.GONE);
        }

        //广告
        if (data != null && data.ad != null && !data.ad.isEmpty()) {
            List<String> images = new ArrayList<>();
            for (HomeData.Advertise advertise : data.ad) {
                images.add(advertise.url);
            }
            banner.setVisibility(View.VISIBLE);
            if (bannerStarted) {
                banner.update(images);
            } else {
                banner.setImages(images);
                banner.start();
                bannerStarted = true;
            }
        } else {
            banner.setVisibility(View.GONE);
        }

        //未读数
        if (data != null && data.messageTip != null) {
            for (HomeModule module : modules) {
                if (HomeModule.CODE_HOME_NOTICE.equals(module.code)) {
                    module.noticeCount = toCount(data.messageTip.noticeCount);
                } else if (HomeModule.CODE_HOME_HOMEWORK.equals(module.code)) {
                    module.homeworkCount = toCount(data.messageTip.homeworkCount);
                } else if (HomeModule.CODE_HOME_IM.equals(module.code)) {
                    module.classMessageCount = toCount(data.messageTip.classMessageCount);
                }
            }
            moduleAdapter.notifyDataSetChanged();
        }
    }

    private int toCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return 0;
        }
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * HomeMenuConfig 中该编码的位置，没有时为 -1
     */
    private int menuIndex(String code) {
        for (int i = 0; i < HomeMenuConfig.menuKeys.length; i++) {
            if (HomeMenuConfig.menuKeys[i].equals(code) || HomeMenuConfig.menuKeysWithScore[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 打开模块对应的界面；游客先登录
     */
    private void openModule(HomeModule module) {
        if (!UserSession.getInstance().isInitialized()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        if (module.actionType == HomeModule.TYPE_MODULE_WEB) {
            Intent intent = new Intent(getActivity(), WebModuleActivity.class);
            intent.putExtra("webUrl", module.actionUrl);
            intent.putExtra("isShowTitle", true);
            intent.putExtra("title", module.name);
            startActivity(intent);
            return;
        }
        if (module.code == null) {
            return;
        }

        LoginUser loginUser = UserSession.getInstance().getLoginUser();
        boolean isTeacher = loginUser.userType == 300;
        Intent intent = null;
        switch (module.code) {
            case HomeModule.CODE_HOME_MYSCHOOL:
                if (loginUser.schools != null && !loginUser.schools.isEmpty()) {
                    intent = new Intent(getActivity(), OrganizationDetailActivity.class);
                    intent.putExtra("schoolId", loginUser.schools.get(0).id);
                }
                break;
            case HomeModule.CODE_HOME_NOTICE:
                intent = new Intent(getActivity(), AnnouncementActivity.class);
                break;
            case HomeModule.CODE_HOME_HOMEWORK:
                intent = new Intent(getActivity(), isTeacher ? TeacherHomeWorkActivity.class : HomeWorkActivity.class);
                break;
            case HomeModule.CODE_HOME_ATTENDANCE_RECORD:
                if (isTeacher) {
                    openAttendanceRecord();
                } else {
                    intent = new Intent(getActivity(), AttendanceActivity.class);
                    intent.putExtra("userId", loginUser.userId);
                }
                break;
            case HomeModule.CODE_HOME_ATTENDANCE_STATISTIC:
                intent = new Intent(getActivity(), StudentAttendanceActivity.class);
                break;
            case HomeModule.CODE_HOME_IM:
                intent = new Intent(getActivity(), CommunicationActivity.class);
                break;
            case HomeModule.CODE_HOME_CONTACT:
                intent = new Intent(getActivity(), ContactActivity.class);
                break;
            case HomeModule.CODE_HOME_ABSENCE:
                intent = new Intent(getActivity(), AbsenceActivity.class);
                break;
            case HomeModule.CODE_HOME_TEACHER_ABSENCE:
                intent = new Intent(getActivity(), TeacherAbsenceActivity.class);
                break;
            case HomeModule.CODE_HOME_CAMERA:
                intent = new Intent(getActivity(), VideoSchoolListActivity.class);
                break;
            case HomeModule.CODE_HOME_PAY_SERVICE:
                intent = sortIntent("2", module.name);
                break;
            case HomeModule.CODE_HOME_TALENT_TEST:
                intent = sortIntent("30", module.name);
                break;
            case HomeModule.CODE_HOME_CLASSPLAQUE:
                intent = new Intent(getActivity(), ClassPlaqueHomeActivity.class);
                break;
            case HomeModule.CODE_HOME_SCHOOLBUS:
                intent = new Intent(getActivity(), isTeacher ? SchoolBusSelectClassActivity.class : SchoolBusSelectStudentActivity.class);
                break;
            case "score":
            case HomeModule.CODE_HOME_STUDENT_SCORE:
                intent = new Intent(getActivity(), ScoreActivity.class);
                break;
            case HomeModule.CODE_HOME_HEALTH_RECORD:
                intent = new Intent(getActivity(), HealthGatherActivity.class);
                break;
            case HomeModule.CODE_HOME_HEALTH_RECORD_MANAGER:
                intent = new Intent(getActivity(), TeacherHealthGatherActivity.class);
                break;
            case HomeModule.CODE_HOME_DORMITORY_ATTENDANCE:
                intent = new Intent(getActivity(), DormitoryManagerActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 服务类商品分类（"2" 服务缴费，"30" 天赋测评）
     */
    private Intent sortIntent(String sortId, String name) {
        BoleSortData boleSortData = new BoleSortData();
        boleSortData.sortId = sortId;
        boleSortData.sortName = name;
        RootSortData rootSortData = new RootSortData();
        rootSortData.sortName = name;
        rootSortData.children = new ArrayList<>();
        rootSortData.children.add(boleSortData);

        Intent intent = new Intent(getActivity(), EmallSortActivity.class);
        intent.putExtra("RootSortData", rootSortData);
        return intent;
    }

    /**
     * 老师的考勤记录需要所教的学校班级，先取得再打开
     */
    private void openAttendanceRecord() {
        new HomeWorkApi().getClassCourse(new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                ClassCourseDataResponse courseDataResponse = (ClassCourseDataResponse) response;
                if (isAdded() && courseDataResponse.data != null) {
                    Intent intent = new Intent(getActivity(), AttendanceRecordActivity.class);
                    intent.putExtra("classCourseData", courseDataResponse.data);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Integer code, String msg) {
                ToastHelper.showShortToast(msg);
            }
        });
    }

    class ModuleAdapter extends RecyclerView.Adapter<ModuleViewHolder> {

        @Override
        public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_module_item, parent, false);
            return new ModuleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ModuleViewHolder holder, int position) {
            final HomeModule module = modules.get(position);
            int index = menuIndex(module.code);

            String name = module.name;
            if (TextUtils.isEmpty(name) && index >= 0) {
                name = HomeMenuConfig.menuTitles[index];
            }
            holder.nameView.setText(name);
            int iconRes = index >= 0 ? HomeMenuConfig.menuIcons[index] : R.drawable.default_no_picture;
            if (!TextUtils.isEmpty(module.iconUrl)) {
                Glide.with(holder.iconView.getContext()).load(module.iconUrl).placeholder(iconRes).error(iconRes).into(holder.iconView);
            } else {
                holder.iconView.setImageResource(iconRes);
            }

            int count = module.noticeCount + module.homeworkCount + module.classMessageCount + module.communicationUnReadCout;
            if (count > 0) {
                holder.badgeView.setText(String.valueOf(count));
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule(module);
                }
            });
        }

        @Override
        public int getItemCount() {
            return modules.size();
        }
    }

    static class ModuleViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView badgeView;

        ModuleViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.ivModuleIcon);
            nameView = (TextView) itemView.findViewById(R.id.tvModuleName);
            badgeView = (TextView) itemView.findViewById(R.id.tvModuleBadge);
        }
    }
}
