/*
 * Screen that sends a friend request to one user, passed in as the "friend" Parcelable extra.
 * initData shows that user's name and portrait and prefills the message with the sender's
 * nickname. The send button posts the trimmed message and the target's user id through
 * CommunicationApi.requestFriendJoin while a loading dialog is shown. On success the screen
 * closes; on failure it stays open and shows the server message.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.db.Friend;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

/**
 * 添加好友：填写验证信息，向对方发送好友申请
 */
public class AddFriendApplyActivity extends BaseBackActivity implements View.OnClickListener {

    private ImageView portraitView;
    private TextView nameView;
    private EditText contentEdit;
    /**
     * Target of the request, read from the intent. It must be present before initData reads its
     * name and portrait, or those calls fail on null.
     */
    private Friend friend;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend_apply;
    }

    @Override
    protected void initView() {
        portraitView = (ImageView) findView(R.id.ivPortrait);
        nameView = (TextView) findView(R.id.tvName);
        contentEdit = (EditText) findView(R.id.etContent);
        Button sendButton = (Button) findView(R.id.btnSend);
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.add_friend_apply_title);
        errorLayout.setErrorType(4);
        friend = getIntent().getParcelableExtra("friend");

        nameView.setText(friend.getName());
        // The default avatar covers both loading and failure; dontAnimate skips the transition
        // when the image arrives.
        Glide.with(this)
                .load(AppDataManager.getInstance().getPortraitUri(friend))
                .placeholder(R.drawable.communication_default_avater)
                .error(R.drawable.communication_default_avater)
                .dontAnimate()
                .into(portraitView);

        // 默认验证信息：我是+自己的昵称
        String nickname = (String) PreferenceUtils.getValue(this, "loginnickname", "");
        // With no stored nickname, the "" default leaves only the prefix.
        contentEdit.setText("我是" + nickname);
        // Moves the cursor after the prefilled text so typing continues from there.
        contentEdit.setSelection(contentEdit.getText().length());
    }

    @Override
    public void onClick(View v) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMessage(getString(R.string.text_sending));
        dialog.show();
        // Only the send button registers this listener, so every click here is a send.
        new CommunicationApi().requestFriendJoin(contentEdit.getText().toString().trim(), friend.getUserId(), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                dialog.dismiss();
                ToastHelper.showShortToast(R.string.add_friend_apply_success);
                finish();
            }

            @Override
            public void onError(Integer code, String msg) {
                dialog.dismiss();
                ToastHelper.showShortToast(msg);
            }
        });
    }
}
