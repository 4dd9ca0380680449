/*
 * Collects profile details after registration and saves them before opening the main screen. The
 * avatar is picked from the gallery (request 1000) or the camera (request 2000); onActivityResult
 * resolves a local file path and uploadHeadPhoto sends it through FileUploader2, whose callbacks
 * store the returned URL in uploadedPhotoUrl. Gender taps and the area popup fill the gender and
 * areaCode fields. The complete button runs saveUserInfo, which sends those fields with the
 * uploaded URL, updates the session user on success, starts MainActivity and then connects to
 * RongIM with a freshly fetched token. cameraPhotoPath is kept in the saved instance state so a
 * camera result can still be found after the activity is recreated.
 */
package com.valrinia.intelligenceschool.module.register.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.rongyun.RongYunToken;
import com.valrinia.intelligenceschool.entity.rongyun.RongYunTokenResponse;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.register.api.RegisterRequest;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.net.FileUploader2;
import com.valrinia.intelligenceschool.util.PathUtil;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.util.DateUtils;
import com.valrinia.intelligenceschool.util.avatar.AvatarGenerator;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.ActionSheetDialog;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.select_area.AreaPickerPopup;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;

/**完善用户信息
 */

public class CompleteUserInfoActivity extends BaseBackActivity implements View.OnClickListener, FileUploader2.UploadCallback {

	private CircleImageView avatarImage;
	private TextView avatarText;
	private EditText nickNameInput;
	private EditText realNameInput;
	private LinearLayout maleLayout;
	private ImageView maleIcon;
	private TextView maleText;
	private LinearLayout femaleLayout;
	private ImageView femaleIcon;
	private TextView femaleText;
	private EditText emailInput;
	private RelativeLayout areaLayout;
	private TextView areaNameText;

	/**
	 * Null until a gender row is tapped; "1" marks male and "0" female, and null is sent as is if
	 * the user never chooses.
	 */
	private String gender;
	private String areaName = "";
	/**
	 * Stays empty until the area popup reports a selection.
	 */
	private String areaCode = "";

	/**
	 * File path of the chosen or captured picture; once set, it is only replaced by a later
	 * successful pick or capture.
	 */
	private String localPhotoPath;
	/**
	 * Upload result URL, null until onUploadSuccess runs; saveUserInfo sends it as headPhoto
	 * either way.
	 */
	private String uploadedPhotoUrl;
	//相机拍摄的文件路径
	private String cameraPhotoPath = PathUtil.getImageDir();

	/**
	 * Kept as a field so the upload callbacks can dismiss the dialog that uploadHeadPhoto opened.
	 */
	private LoadingDialog loadingDialog;


	@Override
	protected void initView() {
		avatarImage = findView(R.id.civAvater);
		avatarText  = findView(R.id.tvAvater);
		nickNameInput = findView(R.id.etNickName);
		realNameInput = findView(R.id.etRealName);
		maleLayout = findView(R.id.llMale);
		maleIcon   = findView(R.id.ivMale);
		maleText   = findView(R.id.tvMale);
		femaleLayout = findView(R.id.llFemale);
		femaleIcon = findView(R.id.ivFemale);
		femaleText = findView(R.id.tvFemale);
		emailInput = findView(R.id.etEmail);
		areaLayout = findView(R.id.rlArea);
		areaNameText = findView(R.id.tvCityName);

	}

	@Override
	protected void initData() {
		tvCenter.setText(R.string.complete_user_info);
		errorLayout.setErrorType(4);
		// Both left title-bar controls are hidden and the right text becomes the complete action.
		tvLeft.setVisibility(View.INVISIBLE);
		ivLeft.setVisibility(View.INVISIBLE);
		ivRight.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(R.string.complete);


		areaLayout.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		avatarText.setOnClickListener(this);
		// gender is still null here, so neither branch of updateGenderSelection matches and both
		// icons keep their layout state.
		updateGenderSelection(gender);
		// Shows the session user's current avatar, with the default drawable used while loading or
		// on failure.
		LoginUser loginUser = UserSession.getInstance().getLoginUser();
		if (loginUser != null){
			Glide.with(CompleteUserInfoActivity.this)
					.load(loginUser.headPhoto)
					.dontAnimate()
					.placeholder(R.drawable.default_avater)
					.error(R.drawable.default_avater)
					.into(avatarImage);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.tvAvater:
			case R.id.civAvater:{
				ActionSheetDialog dialog = new ActionSheetDialog(this);
				dialog.setListener(avatarPickListener);
				dialog.show();
				break;
			}
			case R.id.rlArea:{
				showPopFormBottom(view);
				break;
			}
			case R.id.llMale:{
				gender = "1";
				updateGenderSelection(gender);
				break;
			}
			case R.id.llFemale:{
				gender = "0";
				updateGenderSelection(gender);
				break;
			}
			case R.id.tvRight:{
				saveUserInfo();
				break;
			}
		}
	}

	private ActionSheetDialog.OnItemSelectListener avatarPickListener = new ActionSheetDialog.OnItemSelectListener() {
		@Override
		public void onItemSelected(int pos) {
			// Position 1 opens the gallery and position 2 the camera; any other position does
			// nothing.
			if (pos == 1){
				// Before API 19 the picker uses ACTION_GET_CONTENT, later ACTION_PICK on external
				// images; both use request code 1000, which onActivityResult checks.
				if (Build.VERSION.SDK_INT < 19) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, 1000);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(intent, 1000);
				}
			} else if (pos == 2){
				// A new file name per capture, such as the image directory followed by the current
				// millis and ".jpg"; it is stored in the field because the camera only writes the
				// file and onActivityResult must read the path back.
				cameraPhotoPath = PathUtil.getImageDir() + System.currentTimeMillis() + ".jpg";
				Uri uri = Uri.fromFile(new File(cameraPhotoPath));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 2000);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			// A path that is empty or outside "/storage" is treated as a MediaStore entry and
			// resolved through its DATA column; otherwise the URI path is used directly as the
			// file path.
			if (uri.getPath().isEmpty() || !uri.getPath().startsWith("/storage")) {
				ContentResolver cr = this.getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				cursor.moveToFirst();
				String colum = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
				localPhotoPath = colum;
			} else {
				localPhotoPath = uri.getPath();
			}
		} else if (requestCode == 2000 && resultCode == RESULT_OK) {
			localPhotoPath = cameraPhotoPath;
		}

		// Runs for every result code; uploadHeadPhoto itself returns at once while no local path
		// has been set.
		uploadHeadPhoto();
	}


	//上传头像
	private void uploadHeadPhoto(){
		if (TextUtils.isEmpty(localPhotoPath)){
			return;
		}

		loadingDialog = new LoadingDialog(CompleteUserInfoActivity.this);
		loadingDialog.setMessageRes(R.string.save_head_photo);
		loadingDialog.show();

		ArrayList<String> fileList = new ArrayList<>();
		fileList.add(localPhotoPath);
		FileUploader2 fileUploader = new FileUploader2();
		fileUploader.setCallback(this);
		// The outcome returns through onUploadSuccess or onUploadFailure, since this activity is
		// the callback.
		fileUploader.uploadWithToken(fileList);
	}



	//保存用户个人信息
	private void saveUserInfo(){
		// Final because the success callback reads it after the request returns.
		final String nickName = nickNameInput.getText().toString();
		String realName = realNameInput.getText().toString();
		String email = emailInput.getText().toString();
		// Nickname is required; email is optional but must pass DateUtils.isValidEmail when filled
		// in; real name is not checked.
		if (TextUtils.isEmpty(nickName)){
			ToastHelper.showShortToast(R.string.nickName_not_null);
			return;
		} else if (!TextUtils.isEmpty(email) && !DateUtils.isValidEmail(email)){
			ToastHelper.showShortToast(R.string.please_fill_in_correct_email);
			return;
		}

		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.setMessageRes(R.string.saving);
		dialog.show();
		// Sends whatever state was collected: a null photo URL if no upload succeeded, a null
		// gender if none was tapped, an empty areaCode if no area was picked.
		new RegisterRequest().updateUserInfo(uploadedPhotoUrl,nickName,realName,gender,email,areaCode, new ApiCallback<CommonResponse>() {
			@Override
			public void onSuccess(CommonResponse data) {
				dialog.dismiss();
				ToastHelper.showShortToast(R.string.save_success);
				// The session user is only overwritten with non-empty values; nickName is always
				// non-empty here because of the earlier check.
				if (!TextUtils.isEmpty(uploadedPhotoUrl)){
					UserSession.getInstance().getLoginUser().headPhoto = uploadedPhotoUrl;
				}
				if (!TextUtils.isEmpty(nickName)){
					UserSession.getInstance().getLoginUser().nickName = nickName;
				}

				// MainActivity is started without finishing this activity, and the RongIM
				// connection starts only after that.
				Intent intent = new Intent(CompleteUserInfoActivity.this,MainActivity.class);
				startActivity(intent);
				LoginUser loginUser = UserSession.getInstance().getLoginUser();
				//保存好个人信息之后，连接融云
				if (loginUser != null){
					connectRongIM(loginUser);
				}
			}

			@Override
			public void onError(Integer code, String msg) {
				dialog.dismiss();
				ToastHelper.showShortToast(R.string.save_failed);
			}
		});

	}

	/**
	 * Highlights the matching row and greys the other; any value other than "1" or "0" leaves both
	 * rows unchanged.
	 */
	private void updateGenderSelection(String gender){
		if ("1".equals(gender)){
			maleIcon.setImageResource(R.drawable.sex_select_male);
			maleText.setTextColor(ContextCompat.getColor(this,R.color.select_sex_male));
			femaleIcon.setImageResource(R.drawable.sex_default);
			femaleText.setTextColor(ContextCompat.getColor(this,R.color.text_gray_hint));
		}else if ("0".equals(gender)){
			maleIcon.setImageResource(R.drawable.sex_default);
			maleText.setTextColor(ContextCompat.getColor(this,R.color.text_gray_hint));
			femaleIcon.setImageResource(R.drawable.sex_select_female);
			femaleText.setTextColor(ContextCompat.getColor(this,R.color.select_sex_female));
		}
	}

	/**
	 * popWindw在底部
	 */
	public void showPopFormBottom(View view) {
		// On selection the popup stores the area name and code, shows the name, restores full
		// window opacity and closes itself.
		final AreaPickerPopup popupWindow = new AreaPickerPopup(this);
		popupWindow.setOnAreaSelectedListener(new AreaPickerPopup.AreaPickListener() {
			@Override
			public void onAreaSelected(View view, String provinceId, String cityId, String area, String code) {
				areaName = area;
				areaCode = code;
				areaNameText.setText(areaName);
				setWindowAlpha(1.0f); //屏幕颜色恢复
				popupWindow.dismiss();
			}
		});

		// Dims the window to half before showing; the dismiss listener below restores full
		// opacity, covering dismissals that do not go through a selection.
		setWindowAlpha(0.5f); //设置屏幕透明度
		popupWindow.showAtLocation((View) findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		//popWindow消失监听方法
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f); //恢复屏幕透明度
			}
		});
	}


	private void connectRongIM(final LoginUser loginUser){
		// Nothing happens unless the session reports it is initialized.
		if (loginUser == null || !UserSession.getInstance().isInitialized()){
			return;
		}
		CommunicationApi communicationApi = new CommunicationApi();
		communicationApi.getRongYunToken(loginUser.nickName, loginUser.headPhoto, loginUser.userType+"", new ApiCallback<RongYunTokenResponse>() {
			@Override
			public void onSuccess(RongYunTokenResponse response) {
				RongYunToken rongYunToken = response.data;
				if (rongYunToken != null){
					// The token is saved under "rong_token" before connecting, whatever the
					// connect result.
					PreferenceUtils.putValue(CompleteUserInfoActivity.this, "rong_token", rongYunToken.token);
					// Only onSuccess continues the flow, handing the returned id to
					// onLoginSuccess.
					RongIM.connect(rongYunToken.token, new RongIMClient.ConnectCallback() {
						@Override
						public void onTokenIncorrect() {

						}

						@Override
						public void onSuccess(String s) {
							onLoginSuccess(s);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {

						}
						// Stores the login id, clears app user data, fills a missing avatar,
						// persists nickname and portrait, refreshes RongIM's cache and finally
						// syncs user data, so the clear always comes before the sync.
						public void onLoginSuccess(String s) {
							PreferenceUtils.putValue(CompleteUserInfoActivity.this, "loginid", s);
							AppDataManager.getInstance().clearUserData();
							if (TextUtils.isEmpty(loginUser.headPhoto)){
								// Changes the session user object itself, so the generated avatar
								// is also what later readers of the session see.
								loginUser.headPhoto = AvatarGenerator.generate(loginUser.nickName,loginUser.userId);
							}
							PreferenceUtils.putValue(CompleteUserInfoActivity.this, "loginnickname", loginUser.nickName);
							PreferenceUtils.putValue(CompleteUserInfoActivity.this, "loginPortrait", loginUser.headPhoto);
							// headPhoto is non-empty at this point, so Uri.parse gets either the
							// uploaded URL or the generated avatar.
							RongIM.getInstance().refreshUserInfoCache(new UserInfo(s, loginUser.nickName, Uri.parse(loginUser.headPhoto)));

							AppDataManager.getInstance().syncUserData();
						}
					});
				}
			}

			@Override
			public void onError(Integer code, String msg) {

			}
		});
	}


	@Override
	public void onUploadSuccess(ArrayList<String> fileList, ArrayList<String> result) {
		// Only one file is uploaded, so the first result entry is that file's URL.
		Glide.with(CompleteUserInfoActivity.this)
				.load(result.get(0))
				.dontAnimate()
				.placeholder(R.drawable.default_avater)
				.error(R.drawable.default_avater)
				.into(avatarImage);

		// Kept for saveUserInfo, which sends it as the new head photo.
		uploadedPhotoUrl = result.get(0);
		loadingDialog.dismiss();
	}

	@Override
	public void onUploadFailure(ArrayList<String> fileList, ArrayList<String> result) {
		// On failure uploadedPhotoUrl keeps its previous value, null if nothing uploaded yet.
		loadingDialog.dismiss();
	}

	//修改屏幕透明度
	public void setWindowAlpha(float alpha) {
		// Exactly 1f clears FLAG_DIM_BEHIND and any other value sets it; the exact compare works
		// because the callers pass the literal 1.0f.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		if (alpha == 1f) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		getWindow().setAttributes(lp);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_complete_user_info;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera target path so a capture result after recreation still resolves to the
		// right file.
		outState.putString("photo_path", cameraPhotoPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Falls back to the current value when the key is absent.
		cameraPhotoPath = savedInstanceState.getString("photo_path", cameraPhotoPath);
	}
}
