/*
 * Shows one activity's details and lets the user sign up for it or cancel. initData reads the
 * activity id from the launching intent, sets up the introduction WebView and calls loadDetail. A
 * successful load fills every view through showDetail; a failure shows the error layout or a
 * toast, and onRequestServerFailed and LoginComplete both reload. Tapping the join bar opens the
 * login screen when no session is set up, and otherwise opens a confirm dialog whose confirm
 * button calls the apply or cancel endpoint. Both success paths flip the join bar and send a
 * broadcast with the action action_my_activity_change.
 */
package com.valrinia.intelligenceschool.module.roundlocation.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.ActivityDetailData;
import com.valrinia.intelligenceschool.entity.ActivityDetailResponse;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.module.roundlocation.api.RoundLocationApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.CustomWebViewClient;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.WebViewHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;

public class ActivityDetailActivity extends BaseBackActivity implements View.OnClickListener {
	private ImageView topImage;
	private TextView topTitle;
	private TextView startTimeView;
	private TextView natureView;
	private WebView introWebView;
	private RelativeLayout joinLayout;
	private TextView joinText;
	private TextView timeView;
	private TextView priceView;
	private TextView phoneView;
	private TextView locationView;
	private TextView elseView;
	private NestedScrollView scrollView;

	/**
	 * Taken from the "activityId" intent extra and sent with every request on this screen.
	 * Launching without that extra passes null to each RoundLocationApi call.
	 */
	private String activityId;
	/**
	 * Set only after a successful load. loadDetail's error handler uses null here to tell a failed
	 * first load from a failed reload.
	 */
	private ActivityDetailData detail;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_activity_detail;
	}

	@Override
	protected void initView() {
		topImage = (ImageView) findView(R.id.ivTopImage);
		topTitle = (TextView) findView(R.id.tvTopTitle);
		startTimeView = (TextView) findView(R.id.tvStartTime);
		natureView = (TextView) findView(R.id.tvNature);
		introWebView = (WebView) findView(R.id.webViewIntroductionContent);
		joinLayout = (RelativeLayout) findView(R.id.rlJoinActivity);
		joinText = (TextView) findView(R.id.tvJoinActivity);
		timeView = (TextView) findView(R.id.tvTime);
		priceView = (TextView) findView(R.id.tvPrice);
		phoneView = (TextView) findView(R.id.tvPhone);
		locationView = (TextView) findView(R.id.tvLoc);
		elseView = (TextView) findView(R.id.tvElse);
	}

	@Override
	protected void initData() {
		tvCenter.setText(R.string.activity_detail);

		activityId = getIntent().getStringExtra("activityId");

		joinLayout.setOnClickListener(this);

		scrollView = (NestedScrollView) findView(R.id.scrollView);

		WebViewHelper.configureWebView(this, introWebView);
		CustomWebViewClient webViewClient = new CustomWebViewClient(this);
		introWebView.setWebViewClient(webViewClient);

		loadDetail();

	}

	@Override
	public void onClick(View v) {
		// The session check comes first, so any tap without a session opens the login screen
		// instead of a dialog. LoginComplete then reloads the detail so the join label is set from
		// a fresh response.
		if (!UserSession.getInstance().isInitialized()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			if (v.getId() == R.id.rlJoinActivity) {
				handleJoinClick();
			}
		}
	}

	private void handleJoinClick() {
		// The join label's text is the only record of registration state: showDetail and the two
		// success handlers set it, and this method compares it with the two string resources. If
		// the label matches neither string, the tap does nothing.
		if (getString(R.string.apply_activity).equals(joinText.getText().toString().trim())) {
			showApplyDialog();

		} else if (getString(R.string.cancle_apply_activity).equals(joinText.getText().toString().trim())) {
			showCancelDialog();
		}

	}

	/**
	 * 弹出取消报名对话框
	 */
	private void showCancelDialog() {
		CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(ActivityDetailActivity.this,
			getString(R.string.confirm_cancle_apply_activity_question),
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
	 * 取消报名
	 */
	private void cancelApply() {
		RoundLocationApi api = new RoundLocationApi();
		// On success the bar turns green and the label goes back to the apply text, so the next
		// tap opens the apply dialog. The broadcast carries a permission string, so only receivers
		// holding that permission get it.
		api.cancelActivity(activityId, new ApiCallback() {
			@Override
			public void onSuccess(Object o) {
				CommonResponse response = (CommonResponse) o;

				CustomDialog.Builder builder = DialogHelper.createWithMessage(ActivityDetailActivity.this,
					getString(R.string.cancle_success));
				builder.setTitleRes(R.string.dialog_prompt);
				builder.create().show();
				joinLayout.setBackgroundColor(ContextCompat.getColor(ActivityDetailActivity.this, R.color.text_green));
				joinText.setText(R.string.apply_activity);

				Intent intent = new Intent("action_my_activity_change");
				sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
			}

			@Override
			public void onError(Integer code, String message) {
				// On failure the label stays as it was, so another tap retries the same request.
				CustomDialog.Builder builder = DialogHelper.createWithMessage(ActivityDetailActivity.this,
					getString(R.string.cancle_failed));
				builder.setTitleRes(R.string.dialog_prompt);
				builder.create().show();
			}
		});
	}

	/**
	 * 弹出报名对话框
	 */
	private void showApplyDialog() {
		CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(ActivityDetailActivity.this,
			getString(R.string.confirm_apply_activity_question),
			getString(R.string.text_confirm), getString(R.string.text_cancle),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					applyActivity();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		builder.setTitleRes(R.string.apply_activity);

		builder.create().show();
	}

	/**
	 * 报名
	 */
	private void applyActivity() {
		RoundLocationApi api = new RoundLocationApi();
		// Mirrors cancelApply. Success greys the bar and switches the label to the cancel text, so
		// the next tap opens the cancel dialog, then broadcasts the same action.
		api.applyActivity(activityId, new ApiCallback() {
			@Override
			public void onSuccess(Object o) {
				CommonResponse response = (CommonResponse) o;

				CustomDialog.Builder builder = DialogHelper.createWithMessage(ActivityDetailActivity.this,
					getString(R.string.apply_success));
				builder.setTitleRes(R.string.dialog_prompt);
				builder.create().show();
				joinLayout.setBackgroundColor(ContextCompat.getColor(ActivityDetailActivity.this, R.color.text_gray_light));
				joinText.setText(R.string.cancle_apply_activity);

				Intent intent = new Intent("action_my_activity_change");
				sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
			}

			@Override
			public void onError(Integer code, String message) {
				CustomDialog.Builder builder = DialogHelper.createWithMessage(ActivityDetailActivity.this,
					getString(R.string.apply_failed));
				builder.setTitleRes(R.string.dialog_prompt);
				builder.create().show();
			}
		});
	}

	/**
	 * 加载活动详情数据
	 */
	private void loadDetail() {
		RoundLocationApi api = new RoundLocationApi();
		api.getActivityDetail(activityId, new ApiCallback() {
			@Override
			public void onSuccess(Object o) {
				ActivityDetailResponse response = (ActivityDetailResponse) o;
				// A response without data leaves both the views and the error layout unchanged.
				if (response.data != null) {
					detail = response.data;
					showDetail(detail);
				}
			}

			@Override
			public void onError(Integer code, String message) {
				// Error type 1 is set only when nothing has loaded yet, so a failed reload keeps
				// the filled views. The toast appears only when the error layout's state is not 1.
				if (detail == null) {
					errorLayout.setErrorType(1);
				}
				if (errorLayout.getErrorState() != 1) {
					ToastHelper.showShortToast(getString(R.string.tip_network_error));
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void showDetail(ActivityDetailData data) {
		tvCenter.setText(data.topic);
		// Uses the same source rule as the list rows. An empty value shows the bundled image,
		// "http" and "https" URLs load as given, and any other value, such as "img/c.jpg", is
		// appended to the fixed base URL.
		if (TextUtils.isEmpty(data.photo)) {
			topImage.setImageResource(R.drawable.default_image_activity);
		} else if (data.photo.startsWith("http")) {
			Glide.with(this).load(data.photo).placeholder(R.drawable.default_image_activity)
				.error(R.drawable.default_error_image_activity).into(topImage);
		} else {
			Glide.with(this).load("http://www.campus-portal.example/" + data.photo)
				.placeholder(R.drawable.default_image_activity)
				.error(R.drawable.default_error_image_activity).into(topImage);
		}
		topTitle.setText(data.topic);
		startTimeView.setText(data.activityTime + "开始");
		// A chargeType of "0" shows the free label and "1" the charged label. Any other value
		// leaves the nature text as it was.
		if ("0".equals(data.chargeType)) {
			natureView.setText("性质:" + "免费");
		} else if ("1".equals(data.chargeType)) {
			natureView.setText("性质:" + "收费");
		}

		// A null introduction is replaced with an empty string in the data object itself before it
		// reaches the WebView helper.
		if (data.introduction == null) {
			data.introduction = "";
		}

		WebViewHelper.loadRichText(data.introduction, introWebView);

		// Each of these lines joins a dark label and a lighter value through Html.fromHtml. A null
		// field appears as the text "null" because of string concatenation.
		timeView.setText(Html.fromHtml("<font color='#333333'>时间 : </font>"
			+ "<font color='#666666'>" + data.activityTime + "</font>"));
		// The price gets a "¥" prefix and a per-person suffix, so a price of 50 shows as ¥50/人次.
		priceView.setText(Html.fromHtml("<font color='#333333'>价格 : </font>"
			+ "<font color='#666666'> ¥" + data.price + "/人次" + "</font>"));
		phoneView.setText(Html.fromHtml("<font color='#333333'>电话 : </font>"
			+ "<font color='#666666'>" + data.phone + "</font>"));
		locationView.setText(Html.fromHtml("<font color='#333333'>地点 : </font>"
			+ "<font color='#666666'>" + data.address + "</font>"));

		// 如果返回registerStatus为0，说明还未报名，显示点击报名，registerStatus为1显示取消报名
		if ("0".equals(data.registerStatus)) {
			joinLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.text_green));
			joinText.setText(R.string.apply_activity);

		} else if ("1".equals(data.registerStatus)) {
			joinLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.text_gray_hint));
			joinText.setText(R.string.cancle_apply_activity);
		}

		// Set last, so the error layout changes only after every view holds the new data.
		errorLayout.setErrorType(4);
	}

	@Override
	protected void onRequestServerFailed() {
		// Retries the same request. detail keeps its earlier value until a new response with data
		// replaces it.
		loadDetail();
	}

	@Override
	protected void LoginComplete() {
		// Reloads after login so that the join label is set again from the new response.
		loadDetail();
	}
}
