/*
 * Loads one teacher's details by the "teacherId" extra and fills the avatar, the text views and an
 * HTML introduction in a WebView. initData configures the WebView, registers the swipe listener
 * and calls onRefresh. onRefresh posts the spinner start and loadTeacherDetail. A successful
 * response is stored in teacher and drawn by showTeacher, which also sets the error layout to type
 * 4. The teacher field doubles as the "something has been shown" flag that onError checks.
 */
package com.valrinia.intelligenceschool.module.teachers.ui;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.TeacherDetailData;
import com.valrinia.intelligenceschool.entity.TeacherDetailResponse;
import com.valrinia.intelligenceschool.module.teachers.api.TeacherApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.CustomWebViewClient;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.WebViewHelper;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 老师介绍界面
 */
public class TeacherIntroductionActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener {

    private String teacherId;//老师的id
    /**
     * Last detail loaded; null until the first success and kept when a later refresh fails.
     */
    private TeacherDetailData teacher;
    private SwipeRefreshLayout refreshLayout;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView teachTimeView;
    private TextView courseView;
    private TextView collegeView;
    private WebView introductionView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_introduction;
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);

        avatarView = (CircleImageView) findView(R.id.civAvater);
        nameView = (TextView) findView(R.id.tvName);
        teachTimeView = (TextView) findView(R.id.tvTeachTime);
        courseView = (TextView) findView(R.id.tvCourse);
        collegeView = (TextView) findView(R.id.tvCollege);
        introductionView = (WebView) findView(R.id.webViewIntroduction);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.teacher_name);
        teacherId = getIntent().getStringExtra("teacherId");
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        // The WebView is configured and its client set before the first load, so the introduction
        // HTML renders under these settings.
        WebViewHelper.configureWebView(this, introductionView);//webView配置
        CustomWebViewClient webViewClient = new CustomWebViewClient(this);
        introductionView.setWebViewClient(webViewClient);

        refreshLayout.setOnRefreshListener(this);
        onRefresh();
    }

    private void loadTeacherDetail() {


        new TeacherApi().getTeacherDetail(teacherId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {

                TeacherDetailResponse response = (TeacherDetailResponse) data;

                // The spinner stops before the null check, so a response without data ends the
                // refresh but leaves the views and teacher unchanged.
                refreshLayout.setRefreshing(false);
                if (response.data != null) {

                    teacher = response.data;

                    showTeacher(teacher);
                }

            }

            @Override
            public void onError(Integer errorCode, String msg) {

                // Error type 1 is used only when the first load fails; a failed refresh over shown
                // details keeps them.
                if (refreshLayout.isRefreshing() && teacher == null) {
                    errorLayout.setErrorType(1);
                }

                refreshLayout.setRefreshing(false);
                // A first-load failure shows only the error layout, while a failed refresh over
                // existing details shows the network-error toast. The toast is also skipped
                // whenever the layout is still in state 1 from an earlier failure.
                if (errorLayout.getErrorState() != 1) {
                    ToastHelper.showShortToast(getString(R.string.tip_network_error));
                }
            }
        });

    }

    private void showTeacher(TeacherDetailData teacher) {

        // Replaces the generic teacher_name title with the teacher's own name.
        tvCenter.setText(teacher.userName);
        // Placeholder and error both use default_avater, so a missing or failing photo URL still
        // shows an avatar; dontAnimate turns off Glide's fade-in.
        Glide.with(this).load(teacher.officialPhoto).dontAnimate().placeholder(R.drawable.default_avater).error(R.drawable.default_avater).into(avatarView);
        nameView.setText(teacher.userName);
        // An empty or null age shows as "0年教龄"; an age of "5" gives "5年教龄".
        teachTimeView.setText((TextUtils.isEmpty(teacher.teacherAge) ? "0" : teacher.teacherAge) + "年教龄");
        courseView.setText("专授科目 : " + teacher.course);
        collegeView.setText("毕业院校 : " + teacher.college);
        // The stored object is changed too, so loadRichText always gets a string and later reads
        // of teacher see "" rather than null.
        if (teacher.introduction == null) {
            teacher.introduction = "";
        }
        WebViewHelper.loadRichText(teacher.introduction, introductionView);

        errorLayout.setErrorType(4);
    }


    @Override
    protected void onRequestServerFailed() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Runs on a later main-loop pass; the spinner goes on before the request so its callbacks
        // can read isRefreshing.
        new Handler().post(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(true);
                loadTeacherDetail();
            }
        });
    }
}
