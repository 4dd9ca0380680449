/*
 * Shows one course's online registration screen and lets the user register or cancel. initData
 * reads the CourseDetailData passed in the intent and rearranges the shared course detail layout
 * for registration. It fills in the image, name, price and rich-text introduction, and sets the
 * button from the course's registerStatus. A tap on the button is routed by its current text to a
 * confirm dialog, whose positive button calls CourseApi. On success the button text and color flip
 * and an "action_apply_success" broadcast reports the change; a failure only shows a prompt. The
 * button text therefore holds the screen's registration state.
 */
package com.valrinia.intelligenceschool.module.course.ui;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.CourseDetailData;
import com.valrinia.intelligenceschool.module.course.api.CourseApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.CustomWebViewClient;
import com.valrinia.intelligenceschool.widget.WebViewHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;

/**
 * 在线报名界面
 */
public class ApplyOnLineActivity extends BaseBackActivity implements View.OnClickListener {

    private NestedScrollView scrollView;
    private ImageView image;
    private TextView courseNameView;
    private TextView priceView;
    private WebView introWebView;
    private TextView priceNumView;
    private TextView shouldPayView;
    private LinearLayout introLayout;
    private LinearLayout applyPriceLayout;
    private LinearLayout applyBottomLayout;
    private LinearLayout bottomLayout;
    private TextView applyButton;

    /**
     * Supplied by the launching screen under "courseDetailData"; initData uses it without a null
     * check, so that extra is required.
     */
    private CourseDetailData course;

    @Override
    protected void initView() {
        scrollView = (NestedScrollView) findView(R.id.scrollView);
        image = (ImageView) findView(R.id.ivImage);
        courseNameView = (TextView) findView(R.id.tvCourseName);
        priceView = (TextView) findView(R.id.tvPrice);
        introWebView = (WebView) findView(R.id.webViewClassIntroduction);
        priceNumView = (TextView) findView(R.id.tvPriceNum);
        shouldPayView = (TextView) findView(R.id.tvShouldPay);
        introLayout = (LinearLayout) findView(R.id.llCourseIntroduction);
        bottomLayout = (LinearLayout) findView(R.id.llCourseDetailBottom);
        applyPriceLayout = (LinearLayout) findView(R.id.llApplyPrice);
        applyBottomLayout = (LinearLayout) findView(R.id.llApplyBottom);
        applyButton = (TextView) findView(R.id.tvApply);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.apply_online);
        course = (CourseDetailData) getIntent().getSerializableExtra("courseDetailData");
        // The layout is shared with the detail screen; its introduction block and detail bottom
        // bar are hidden, and the price and apply sections are shown instead.
        introLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        applyPriceLayout.setVisibility(View.VISIBLE);
        applyBottomLayout.setVisibility(View.VISIBLE);

        WebViewHelper.configureWebView(this, introWebView);
        CustomWebViewClient webViewClient = new CustomWebViewClient(this);
        introWebView.setWebViewClient(webViewClient);
        // While a finger is down, the web view asks its parents not to intercept touches, and on
        // ACTION_UP it lets them intercept again. The listener returns false, so the scroll view
        // still handles every event itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    introWebView.requestDisallowInterceptTouchEvent(false);
                } else {
                    introWebView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        // 显示课程信息
        if (TextUtils.isEmpty(course.photo)) {
            // With no photo, the default picture is shown and Glide is not involved.
            image.setImageResource(R.drawable.default_no_picture);
        } else if (course.photo.startsWith("http")) {
            Glide.with(this)
                    .load(course.photo)
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(image);
        } else {
            // A relative photo path is appended to the same fixed host that CourseAdapter uses, so
            // both screens build the same image address.
            Glide.with(this)
                    .load("http://www.schoolapp.example/" + course.photo)
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(image);
        }
        courseNameView.setText(course.courseName);
        priceView.setText("¥ " + course.price);
        // A null introduction is replaced with empty text, written back into course, so
        // loadRichText always gets a string.
        if (course.classIntroduction == null) {
            course.classIntroduction = "";
        }
        WebViewHelper.loadRichText(course.classIntroduction, introWebView);
        // The same price appears again as the item amount and as the amount to pay; no quantity or
        // discount is applied, so all three read, for example, "¥ 120".
        priceNumView.setText("¥ " + course.price);
        shouldPayView.setText("¥ " + course.price);
        // Sets the inherited errorLayout to type 4, the value CourseActivity also sets once its
        // list has data.
        errorLayout.setErrorType(4);

        applyButton.setOnClickListener(this);

        // 课程报名按钮设置
        if ("0".equals(course.registerStatus) || "3".equals(course.registerStatus)) {
            // Statuses "0" and "3" both offer registration on a green button, and "1" offers
            // cancellation on a gray one. Any other value leaves the button text from the layout,
            // and onClick then ignores taps unless that text happens to match one of the two
            // strings.
            applyButton.setText(R.string.apply);
            applyButton.setBackgroundColor(ContextCompat.getColor(this, R.color.text_green));
        } else if ("1".equals(course.registerStatus)) {
            applyButton.setText(R.string.cancle_apply_activity);
            applyButton.setBackgroundColor(ContextCompat.getColor(this, R.color.text_gray_hint));
        }
    }

    @Override
    public void onClick(View view) {
        // The action is chosen by comparing the button's trimmed text with the apply and cancel
        // string resources, so the texts set in initData and in the success callbacks are what
        // decide the next tap.
        int id = view.getId();
        if (id == R.id.tvApply) {
            // 报名或取消报名
            if (getString(R.string.apply).equals(applyButton.getText().toString().trim())) {
                // 报名
                showApplyDialog();
            } else if (getString(R.string.cancle_apply_activity).equals(applyButton.getText().toString().trim())) {
                // 取消报名
                showCancelApplyDialog();
            }
        }
    }

    /**
     * 弹框确认是否取消报名该课程
     */
    private void showCancelApplyDialog() {

        // Only the positive button leads to the network call; the negative button's listener does
        // nothing itself.
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(
                this,
                getString(R.string.confirm_cancle_apply_course_question),
                getString(R.string.text_confirm),
                getString(R.string.text_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 取消报名
                        cancelApply();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.setTitleRes(R.string.cancle_apply_activity);

        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 调接口取消报名该课程
     */
    private void cancelApply() {
        CourseApi api = new CourseApi();
        // Sends course.id to the cancel endpoint; the reply's CommonResponse content is not
        // inspected beyond the cast.
        api.cancelRegistration(course.id, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                CommonResponse data = (CommonResponse) o;
                CustomDialog.Builder builder = DialogHelper.createWithMessage(ApplyOnLineActivity.this, getString(R.string.cancle_success));
                builder.setTitleRes(R.string.dialog_prompt);
                CustomDialog dialog = builder.create();
                dialog.show();

                // After a cancellation the button returns to the green apply state, so the next
                // tap opens the apply dialog.
                applyButton.setText(R.string.apply);
                applyButton.setBackgroundColor(ContextCompat.getColor(ApplyOnLineActivity.this, R.color.text_green));

                // 广播报名状态变化
                Intent intent = new Intent();
                // Receivers of this action tell the outcomes apart by "type": 100 here for a
                // cancellation, 99 after a registration.
                intent.setAction("action_apply_success");
                intent.putExtra("type", 100);
                sendBroadcast(intent);
            }

            @Override
            public void onError(Integer errorCode, String errorMsg) {
                // On failure only a prompt appears, with neither errorCode nor errorMsg shown; the
                // button keeps its state, so the user can try again.
                CustomDialog.Builder builder = DialogHelper.createWithMessage(ApplyOnLineActivity.this, getString(R.string.cancle_failed));
                builder.setTitleRes(R.string.dialog_prompt);
                CustomDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * 弹框确认是否报名该课程
     */
    private void showApplyDialog() {

        // Same confirm pattern as for cancellation, titled with confirm_apply; the positive button
        // calls applyCourse.
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(
                this,
                getString(R.string.confirm_apply_course_question),
                getString(R.string.text_confirm),
                getString(R.string.text_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 报名
                        applyCourse();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.setTitleRes(R.string.confirm_apply);

        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 调接口报名该课程
     */
    private void applyCourse() {
        CourseApi api = new CourseApi();
        api.registerCourse(course.id, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                CommonResponse data = (CommonResponse) o;
                CustomDialog.Builder builder = DialogHelper.createWithMessage(ApplyOnLineActivity.this, getString(R.string.apply_success));
                builder.setTitleRes(R.string.dialog_prompt);
                CustomDialog dialog = builder.create();
                dialog.show();

                // Stores the new status on the course object, matching the "1" case that initData
                // maps to the cancel button.
                course.registerStatus = "1";

                // Switches the button to the gray cancel state, so the next tap opens the cancel
                // dialog.
                applyButton.setText(R.string.cancle_apply_activity);
                applyButton.setBackgroundColor(ContextCompat.getColor(ApplyOnLineActivity.this, R.color.text_gray_hint));

                // 广播报名状态变化
                Intent intent = new Intent();
                intent.setAction("action_apply_success");
                // Type 99 marks a registration, as opposed to the 100 sent after a cancellation.
                intent.putExtra("type", 99);
                sendBroadcast(intent);
            }

            @Override
            public void onError(Integer errorCode, String errorMsg) {
                // The failure prompt leaves the button and course.registerStatus untouched.
                CustomDialog.Builder builder = DialogHelper.createWithMessage(ApplyOnLineActivity.this, getString(R.string.apply_failed));
                builder.setTitleRes(R.string.dialog_prompt);
                CustomDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Reuses the course detail layout; the visibility changes in initData turn it into the
        // registration form.
        return R.layout.activity_course_detail;
    }
}
