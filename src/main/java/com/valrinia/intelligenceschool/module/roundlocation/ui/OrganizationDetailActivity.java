/*
 * Shows one school's detail page: title, a header image or banner carousel, motto, rich-text
 * introduction, address, phone and summary, with a favourite toggle in the title bar. onRefresh
 * posts a task that turns the spinner on and calls loadDetail, whose success passes the data to
 * showDetail; showDetail also sets the favourite state from the server. A tap on the favourite
 * icon flips it at once, then addFavorite or cancelFavorite sends the request and puts the icon
 * back on error. The "schoolId" extra read in initData is used by every request and passed on to
 * the course and teacher screens.
 */
package com.valrinia.intelligenceschool.module.roundlocation.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.OrganizationDetailData;
import com.valrinia.intelligenceschool.entity.OrganizationDetailResponse;
import com.valrinia.intelligenceschool.entity.SchoolResource;
import com.valrinia.intelligenceschool.module.course.ui.CourseActivity;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.module.roundlocation.api.RoundLocationApi;
import com.valrinia.intelligenceschool.module.teachers.ui.AllTeachersActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.CustomWebViewClient;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.WebViewHelper;
import com.valrinia.intelligenceschool.widget.emall.banner.BannerImageLoader;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构详情界面
 */
public class OrganizationDetailActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private ImageView topImageView;
    private Banner banner;
    private TextView imageDescView;

    private RelativeLayout allCourseLayout;
    private RelativeLayout teachersLayout;
    private WebView introWebView;
    private TextView locView;
    private TextView phoneView;
    private TextView gradeView;

    /**
     * Read from the launching intent's "schoolId" extra; sent with every request and forwarded to
     * the course and teacher screens.
     */
    private String schoolId;

    /**
     * Mirrors ivRight's selected state: showDetail sets it from the server, onClick flips it
     * before the request, and the error callbacks set it back.
     */
    private boolean favorited = false;

    /**
     * Set by showDetail and forwarded to the course screen; null until a detail load succeeds.
     */
    private String phone;

    /**
     * Last loaded detail; while it is null, loadDetail's error path shows the full-screen error
     * instead of a toast.
     */
    private OrganizationDetailData detail;

    /**
     * Whether the banner has been started; later loads replace its images instead of starting it
     * again.
     */
    private boolean bannerLoaded = false;

    private LinearLayout mottoLayout;
    private TextView mottoView;

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        scrollView = (NestedScrollView) findView(R.id.scrollView);
        topImageView = (ImageView) findView(R.id.ivTopImage);
        banner = (Banner) findView(R.id.banner);
        imageDescView = (TextView) findView(R.id.tvImageDesc);
        allCourseLayout = (RelativeLayout) findView(R.id.rlAllCourse);
        teachersLayout = (RelativeLayout) findView(R.id.rlTeachers);
        introWebView = (WebView) findView(R.id.webViewIntroductionContent);
        locView = (TextView) findView(R.id.tvLoc);
        phoneView = (TextView) findView(R.id.tvPhone);
        gradeView = (TextView) findView(R.id.tvGrade);

        mottoLayout = (LinearLayout) findView(R.id.llMotto);
        mottoView = (TextView) findView(R.id.tvMotto);
    }

    @Override
    protected void initData() {

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        // ivRight becomes the favourite toggle; its selected state picks the icon from the
        // selector drawable.
        ivRight.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.GONE);
        ivRight.setImageResource(R.drawable.organization_detail_collect_icon_selector);
        ivRight.setOnClickListener(this);

        allCourseLayout.setOnClickListener(this);
        teachersLayout.setOnClickListener(this);

        banner.setImageLoader(new BannerImageLoader());
        banner.setBannerStyle(0);
        // Auto-play interval in milliseconds.
        banner.setDelayTime(4000);

        WebViewHelper.configureWebView(this, introWebView);
        CustomWebViewClient webViewClient = new CustomWebViewClient(OrganizationDetailActivity.this);
        introWebView.setWebViewClient(webViewClient);

        schoolId = getIntent().getStringExtra("schoolId");

        refreshLayout.setOnRefreshListener(this);
        // The load is posted, so the login check below finishes before the request is sent.
        onRefresh();

        // Shown only to a logged-in user whose userType is 200; otherwise it is INVISIBLE, which
        // keeps its space in the title bar.
        if (UserSession.getInstance().isInitialized()) {
            if (UserSession.getInstance().getLoginUser().userType == 200) {
                ivRight.setVisibility(View.VISIBLE);
            } else {
                ivRight.setVisibility(View.INVISIBLE);
            }
        } else {
            ivRight.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivRight:
                // The icon and flag flip before the request is sent; the error callbacks restore
                // them and show a toast.
                if (favorited) {
                    ivRight.setSelected(false);
                    favorited = false;
                    cancelFavorite();
                } else {
                    ivRight.setSelected(true);
                    favorited = true;
                    addFavorite();
                }
                break;
            case R.id.rlAllCourse:
                Intent intent = new Intent(this, CourseActivity.class);
                intent.putExtra("schoolId", schoolId);
                // phone is null until the detail has loaded.
                intent.putExtra("organizationPhone", phone);
                startActivity(intent);
                break;
            case R.id.rlTeachers:
                Intent teachersIntent = new Intent(OrganizationDetailActivity.this, AllTeachersActivity.class);
                teachersIntent.putExtra("schoolId", schoolId);
                startActivity(teachersIntent);
                break;
            default:
                break;
        }
    }

    private void cancelFavorite() {
        // Without a session the login screen opens and no request is sent.
        if (!UserSession.getInstance().isInitialized()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        RoundLocationApi api = new RoundLocationApi();
        api.removeFavoriteSchool(schoolId, new ApiCallback() {

            @Override
            public void onError(Integer code, String msg) {
                // Restores the selected state that onClick cleared before the call.
                ivRight.setSelected(true);
                favorited = true;
                ToastHelper.showShortToast(R.string.failed_remove_favorite_school);
            }

            @Override
            public void onSuccess(Object data) {
                CommonResponse response = (CommonResponse) data;
                if (response != null) {
                    ToastHelper.showShortToast(R.string.remove_favorite_school);

                    // On success a broadcast announces that the followed schools changed; only
                    // receivers holding the named permission get it.
                    Intent intent = new Intent("action_attention_school_change");
                    sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
                }
            }
        });
    }

    private void addFavorite() {
        if (!UserSession.getInstance().isInitialized()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        RoundLocationApi api = new RoundLocationApi();
        api.addFavoriteSchool(schoolId, new ApiCallback() {

            @Override
            public void onError(Integer code, String msg) {
                // Restores the unselected state that onClick changed before the call.
                ivRight.setSelected(false);
                favorited = false;
                ToastHelper.showShortToast(R.string.failed_add_favorite_school);
            }

            @Override
            public void onSuccess(Object data) {
                CommonResponse response = (CommonResponse) data;
                if (response != null) {
                    ToastHelper.showShortToast(R.string.add_favorite_school);

                    Intent intent = new Intent("action_attention_school_change");
                    sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
                }
            }
        });
    }

    private void loadDetail() {
        RoundLocationApi roundLocationApi = new RoundLocationApi();
        roundLocationApi.getOrganizationDetail(schoolId, new ApiCallback() {

            @Override
            public void onError(Integer code, String msg) {
                // 1: network error
                if (refreshLayout.isRefreshing() && detail == null) {
                    errorLayout.setErrorType(1);
                }
                refreshLayout.setRefreshing(false);
                // When the error layout already shows the network error the toast is skipped, so
                // the failure is reported once.
                if (errorLayout.getErrorState() != 1) {
                    ToastHelper.showShortToast(getString(R.string.tip_network_error));
                }
            }

            @Override
            public void onSuccess(Object data) {
                OrganizationDetailResponse response = (OrganizationDetailResponse) data;
                if (response.data != null) {
                    // Stored before showDetail runs, so a later failed refresh keeps the page and
                    // shows a toast instead of the error layout.
                    detail = response.data;
                    refreshLayout.setRefreshing(false);
                    showDetail(detail);
                }
            }
        });
    }

    private void showDetail(OrganizationDetailData data) {
        // Runs on every successful load, so a refresh also resets a locally flipped favourite to
        // the server's value.
        phone = data.phone;
        tvCenter.setText(data.schoolName);
        // "0" means not favourited; any other value, null included, selects the icon.
        if ("0".equals(data.favorite)) {
            ivRight.setSelected(false);
            favorited = false;
        } else {
            ivRight.setSelected(true);
            favorited = true;
        }
        // With no school resources a single header image is shown: the default drawable if adPhoto
        // is empty, adPhoto as a full URL if it starts with "http", or adPhoto appended to a fixed
        // image base URL otherwise.
        if (data.schoolResourcesList == null || data.schoolResourcesList.size() == 0) {
            topImageView.setVisibility(View.VISIBLE);
            banner.setVisibility(View.GONE);
            // Drops a listener left from an earlier load so it can no longer change the caption.
            banner.setOnPageChangeListener(null);
            imageDescView.setVisibility(View.INVISIBLE);

            if (TextUtils.isEmpty(data.adPhoto)) {
                topImageView.setImageResource(R.drawable.default_image_organization);
            } else {
                if (data.adPhoto.startsWith("http")) {
                    Glide.with(this)
                            .load(data.adPhoto)
                            .placeholder(R.drawable.default_image_organization)
                            .error(R.drawable.default_error_image_organization)
                            .into(topImageView);
                } else {
                    Glide.with(this)
                            .load("http://www.images.example/" + data.adPhoto)
                            .placeholder(R.drawable.default_image_organization)
                            .error(R.drawable.default_error_image_organization)
                            .into(topImageView);
                }
            }
        } else {
            topImageView.setVisibility(View.GONE);
            banner.setVisibility(View.VISIBLE);
            imageDescView.setVisibility(View.VISIBLE);

            List<String> urls = new ArrayList<>();
            final List<String> descriptions = new ArrayList<>();
            // A non-empty adPhoto becomes the first slide with an empty caption, keeping urls and
            // descriptions the same length and in step by index.
            if (!TextUtils.isEmpty(data.adPhoto)) {
                urls.add(data.adPhoto);
                descriptions.add("");
            }
            for (SchoolResource schoolResource : data.schoolResourcesList) {
                urls.add(schoolResource.url);
                descriptions.add(schoolResource.introduction);
            }
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int pos) {
                    try {
                        // pos is shifted down by one and wrapped by the caption count: with 3
                        // captions, pos 1 gives index 0 and pos 4 gives 0 again; an index out of
                        // range is caught and the caption is left as it was.
                        String desc = descriptions.get((pos - 1) % descriptions.size());
                        if (TextUtils.isEmpty(desc)) {
                            imageDescView.setVisibility(View.INVISIBLE);
                        } else {
                            imageDescView.setVisibility(View.VISIBLE);
                            imageDescView.setText(desc);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The banner is started once; later refreshes replace its images through update.
            if (bannerLoaded) {
                banner.update(urls);
            } else {
                banner.setImages(urls);
                banner.start();
                bannerLoaded = true;
            }
        }

        if (TextUtils.isEmpty(data.motto)) {
            mottoLayout.setVisibility(View.GONE);
        } else {
            mottoLayout.setVisibility(View.VISIBLE);
            mottoView.setText(data.motto);
        }

        // A null introduction becomes an empty string, so loadRichText always gets a string.
        if (data.introduction == null) {
            data.introduction = "";
        }
        String html = data.introduction;
        WebViewHelper.loadRichText(html, introWebView);
        if (data.address != null) {
            // Label and value get two text colours through font tags; a null field leaves the
            // view's earlier text in place.
            locView.setText(Html.fromHtml("<font color='#333333'>地点 : </font> <font color='#666666'>" + data.address + "</font>"));
        }
        if (data.phone != null) {
            phoneView.setText(Html.fromHtml("<font color='#333333'>电话号码 : </font> <font color='#666666'>" + data.phone + "</font>"));
        }
        if (data.summary != null) {
            gradeView.setText(Html.fromHtml("<font color='#333333'>概要 : </font> <font color='#666666'>" + data.summary + "</font>"));
        }
        // hide the error layout
        errorLayout.setErrorType(4);
    }

    @Override
    protected void onRequestServerFailed() {
        // Reloads the detail by the same path as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // loadDetail's error path reads isRefreshing() to decide between the full-screen
                // error and a toast, so the spinner must be on before the call.
                refreshLayout.setRefreshing(true);
                loadDetail();
            }
        });
    }

    @Override
    protected void LoginComplete() {
        // After login the icon is shown only for userType 200, matching the check in initData.
        if (UserSession.getInstance().isInitialized()
                && UserSession.getInstance().getLoginUser().userType == 200) {
            ivRight.setVisibility(View.VISIBLE);
        } else {
            ivRight.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_organization_detail;
    }
}
