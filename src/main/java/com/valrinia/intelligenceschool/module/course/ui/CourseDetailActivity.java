/*
 * Shows one course's details, fetched by the course id in the launching intent, and offers calling
 * a contact number, applying online and cancelling an application. initView binds the views and
 * registers a broadcast receiver for "action_apply_success", which onDestroy unregisters. initData
 * then wires clicks and both WebViews and starts loadCourseDetail. A successful fetch stores the
 * data and phone number in fields that onClick, showCallDialog and the receiver read later, so
 * calling and applying depend on that fetch having finished. The apply button's background follows
 * the logged-in user's type: it is set once at start and again in LoginComplete.
 */
package com.valrinia.intelligenceschool.module.course.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.CourseDetailData;
import com.valrinia.intelligenceschool.entity.CourseDetailResponse;
import com.valrinia.intelligenceschool.module.course.api.CourseApi;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.CustomWebViewClient;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.WebViewHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 课程详情界面
 */
public class CourseDetailActivity extends BaseBackActivity implements View.OnClickListener {

    private NestedScrollView scrollView;
    private ImageView ivImage;
    private TextView tvCourseName;
    private TextView tvPrice;
    private WebView webViewClassIntroduction;
    private WebView webViewCourseIntroductionContent;
    private TextView tvPhone;
    private TextView tvApplyOnLine;
    private TextView tvCancleApply;
    private LinearLayout llCourseIntroduction;
    private LinearLayout llApplyPrice;
    private LinearLayout llCourseDetailBottom;
    private LinearLayout llApplyAndPay;
    private LinearLayout llApplyBottom;

    /**
     * Read from the "courseId" intent extra in initData and sent with both the detail fetch and
     * the cancel request.
     */
    private String courseId;
    /**
     * Stays null until a fetch succeeds, so tapping tvPhone before then does nothing.
     */
    private String phone;
    /**
     * Null until the first successful fetch. Its null state decides in onError whether the error
     * layout is switched, and the receiver edits its registerStatus in place.
     */
    private CourseDetailData courseDetailData;
    /**
     * Created and registered in initView and unregistered in onDestroy, so it lives exactly as
     * long as the screen.
     */
    private RegisterStatusReceiver applyReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    @Override
    protected void initView() {
        scrollView = (NestedScrollView) findView(R.id.scrollView);
        ivImage = (ImageView) findView(R.id.ivImage);
        tvCourseName = (TextView) findView(R.id.tvCourseName);
        tvPrice = (TextView) findView(R.id.tvPrice);
        webViewClassIntroduction = (WebView) findView(R.id.webViewClassIntroduction);
        webViewCourseIntroductionContent = (WebView) findView(R.id.webViewCourseIntroductionContent);
        llCourseIntroduction = (LinearLayout) findView(R.id.llCourseIntroduction);
        llApplyPrice = (LinearLayout) findView(R.id.llApplyPrice);
        llCourseDetailBottom = (LinearLayout) findView(R.id.llCourseDetailBottom);
        llApplyAndPay = (LinearLayout) findView(R.id.llApplyAndPay);
        llApplyBottom = (LinearLayout) findView(R.id.llApplyBottom);
        tvPhone = (TextView) findView(R.id.tvPhone);
        tvApplyOnLine = (TextView) findView(R.id.tvApplyOnLine);
        tvCancleApply = (TextView) findView(R.id.tvCancleApply);
        // Registering here means apply-success broadcasts are delivered while the activity exists,
        // not just while it is in the foreground.
        applyReceiver = new CourseDetailActivity.RegisterStatusReceiver();
        IntentFilter filter = new IntentFilter("action_apply_success");
        registerReceiver(applyReceiver, filter);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.course_detail);
        courseId = getIntent().getStringExtra("courseId");

        // Starting layout: the introduction and the call/apply bar are shown, while the price
        // section and the cancel bar stay hidden until other code changes them.
        llCourseIntroduction.setVisibility(View.VISIBLE);
        llCourseDetailBottom.setVisibility(View.VISIBLE);
        llApplyPrice.setVisibility(View.GONE);
        llApplyBottom.setVisibility(View.GONE);

        tvPhone.setOnClickListener(this);
        tvApplyOnLine.setOnClickListener(this);
        tvCancleApply.setOnClickListener(this);

        /* 设置WebView */
        WebViewHelper.configureWebView(this, webViewCourseIntroductionContent);
        // One client instance is shared by both WebViews.
        CustomWebViewClient client = new CustomWebViewClient(this);
        webViewCourseIntroductionContent.setWebViewClient(client);

        WebViewHelper.configureWebView(this, webViewClassIntroduction);
        webViewClassIntroduction.setWebViewClient(client);

        // Runs before the fetch because it needs only the logged-in user, not course data.
        updateApplyButton();

        loadCourseDetail();

        // The scroll view gets touches first. For every action except ACTION_UP, each WebView
        // passes a do-not-intercept request up to its ancestors, and ACTION_UP lifts it. Returning
        // false lets the scroll view still process the event.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    webViewCourseIntroductionContent.requestDisallowInterceptTouchEvent(false);
                    webViewClassIntroduction.requestDisallowInterceptTouchEvent(false);
                } else {
                    webViewCourseIntroductionContent.requestDisallowInterceptTouchEvent(true);
                    webViewClassIntroduction.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    private void updateApplyButton() {
        // User type 300 gets a flat grey background, and every other type gets the normal apply
        // drawable.
        if (UserSession.getInstance().getLoginUser().userType == 300) {
            tvApplyOnLine.setBackgroundColor(ContextCompat.getColor(this, R.color.text_gray_light));
        } else {
            tvApplyOnLine.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.course_detail_apply_bg));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPhone:
                // An empty number, before the fetch or for a course without one, makes the tap a
                // no-op rather than a permission prompt.
                if (!TextUtils.isEmpty(phone)) {
                    requestPhonePermission();
                }
                break;
            case R.id.tvApplyOnLine:
                // A user who is not logged in goes to the login screen, and the method returns so
                // that no apply screen opens.
                if (!UserSession.getInstance().isInitialized()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }

                // User type 300 is turned away with a toast, matching the grey button set in
                // updateApplyButton.
                if (UserSession.getInstance().getLoginUser().userType == 300) {
                    ToastHelper.showShortToast("您当前账号不能报名课程！");
                    return;
                }

                // The fetched course data travels to the apply screen as an intent extra.
                Intent intent = new Intent(this, ApplyOnLineActivity.class);
                intent.putExtra("courseDetailData", courseDetailData);
                startActivity(intent);
                break;
            case R.id.tvCancleApply:
                showCancelDialog();
                break;
            default:
                break;
        }
    }

    /**
     * EasyPermissions calls this method again once both permissions are granted under request code
     * 127, so the same code must be used in the request below.
     */
    @AfterPermissionGranted(127)
    private void requestPhonePermission() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            showCallDialog();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_phone), 127, perms);
        }
    }

    private void showCallDialog() {
        // Checked again here because this can also be reached through the permission-granted
        // callback.
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showShortToast("暂无联系电话");
            return;
        }

        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this, phone, "呼叫",
                getString(R.string.text_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL dials at once instead of opening the dialer, which is why
                        // CALL_PHONE is checked first.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setTitle("拨号");
        builder.create().show();
    }

    private void showCancelDialog() {
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this,
                getString(R.string.confirm_cancle_apply_course_question),
                getString(R.string.text_confirm), getString(R.string.text_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelApply();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setTitleRes(R.string.cancle_apply_activity);
        builder.create().show();
    }

    /**
     * On success a prompt dialog confirms the cancellation and the bottom area goes back to the
     * call/apply bar with llApplyAndPay hidden. On error only a failure dialog appears and the
     * layout stays as it was.
     */
    private void cancelApply() {
        new CourseApi().cancelRegistration(courseId, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                CommonResponse response = (CommonResponse) object;
                CustomDialog.Builder builder = DialogHelper.createWithMessage(CourseDetailActivity.this,
                        getString(R.string.cancle_success));
                builder.setTitleRes(R.string.dialog_prompt);
                builder.create().show();
                llCourseDetailBottom.setVisibility(View.VISIBLE);
                llApplyAndPay.setVisibility(View.GONE);
            }

            @Override
            public void onError(Integer status, String errorDetails) {
                CustomDialog.Builder builder = DialogHelper.createWithMessage(CourseDetailActivity.this,
                        getString(R.string.cancle_failed));
                builder.setTitleRes(R.string.dialog_prompt);
                builder.create().show();
            }
        });
    }

    /**
     * Retries the detail request whenever the base activity reports a failed server request.
     */
    @Override
    protected void onRequestServerFailed() {
        loadCourseDetail();
    }

    /**
     * 获取课程详情
     */
    private void loadCourseDetail() {
        new CourseApi().fetchCourseDetail(courseId, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                CourseDetailResponse response = (CourseDetailResponse) object;
                // A response with null data changes nothing: the fields keep their old values and
                // no view is updated.
                if (response.data != null) {
                    courseDetailData = response.data;
                    phone = courseDetailData.phone;
                    showCourseDetail(courseDetailData);
                }
            }

            @Override
            public void onError(Integer status, String errorDetails) {

                // The full error layout is shown only when nothing has been loaded yet, so a
                // failed refresh leaves the existing details visible.
                if (courseDetailData == null) {
                    errorLayout.setErrorType(1);
                }

                // The network toast is skipped while the error layout reports state 1.
                if (errorLayout.getErrorState() != 1) {
                    ToastHelper.showShortToast(getString(R.string.tip_network_error));
                }
            }
        });
    }

    /**
     * 显示课程详情数据
     */
    private void showCourseDetail(CourseDetailData courseDetailData) {
        /* 设置课程图片 */
        if (TextUtils.isEmpty(courseDetailData.photo)) {
            // Three cases: an empty photo uses the default drawable, a value starting with "http"
            // (including "https") loads as is, and any other value is treated as a relative path
            // after a fixed site root. For example, "img/a.png" becomes that root plus
            // "img/a.png".
            ivImage.setImageResource(R.drawable.default_no_picture);
        } else if (courseDetailData.photo.startsWith("http")) {
            Glide.with(this).load(courseDetailData.photo).placeholder(R.drawable.default_image_homework).error(R.drawable.default_error_image_homework).into(ivImage);
        } else {
            Glide.with(this).load("http://www.edu-portal.example/" + courseDetailData.photo).placeholder(R.drawable.default_image_homework).error(R.drawable.default_error_image_homework).into(ivImage);
        }
        tvCourseName.setText(courseDetailData.courseName);
        // With a price of 99, the label reads "¥ 99".
        tvPrice.setText("¥ " + courseDetailData.price);
        // A null introduction is replaced with an empty string before loadRichText, and the
        // replacement is written back into the shared data object.
        if (courseDetailData.classIntroduction == null) {
            courseDetailData.classIntroduction = "";
        }
        WebViewHelper.loadRichText(courseDetailData.classIntroduction, webViewClassIntroduction);
        if (courseDetailData.courseIntroduction == null) {
            courseDetailData.courseIntroduction = "";
        }
        WebViewHelper.loadRichText(courseDetailData.courseIntroduction, webViewCourseIntroductionContent);
        // Error type 4 is set once content is shown, replacing any earlier error state.
        errorLayout.setErrorType(4);
        // Each successful load resets the bottom area to the call/apply bar, the same state a
        // successful cancel produces.
        llCourseDetailBottom.setVisibility(View.VISIBLE);
        llApplyAndPay.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(applyReceiver);
    }

    /**
     * Reads the int extra "type", which defaults to 99 when absent. Type 99 sets registerStatus to
     * "1", type 100 sets it to "0", and other values are ignored. Only the data object changes,
     * and no view is redrawn.
     */
    class RegisterStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 99);
            switch (type) {
                case 99:
                    courseDetailData.registerStatus = "1";
                    break;
                case 100:
                    courseDetailData.registerStatus = "0";
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void LoginComplete() {
        // Only types 200 and 300 change the background here, so other types keep whatever
        // updateApplyButton set earlier.
        switch (UserSession.getInstance().getLoginUser().userType) {
            case 200:
                tvApplyOnLine.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.course_detail_apply_bg));
                break;
            case 300:
                tvApplyOnLine.setBackgroundColor(ContextCompat.getColor(this, R.color.text_gray_light));
                break;
            default:
                break;
        }
    }
}
