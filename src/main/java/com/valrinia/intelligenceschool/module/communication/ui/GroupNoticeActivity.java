/*
 * Lets a user write a group announcement and post it as a text message that mentions everyone in
 * the conversation named by the starting intent. initView reads the conversation type and target
 * id from the intent. initData sets up the title bar with a grey, unclickable done button, and the
 * TextWatcher callbacks enable that button once the field has text. Both posting and leaving go
 * through a confirmation dialog.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.widget.rongyun.ConfirmDialog;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * @类描述： 群公告
 */
public class GroupNoticeActivity extends BaseBackActivity implements TextWatcher, View.OnClickListener {


    EditText editText;

    Conversation.ConversationType conversationType;
    String targetId;


    @Override
    protected void initView() {
        editText = (EditText) findViewById(R.id.edit_area);

        // The type arrives as an int extra, with 0 used when the extra is missing; targetId is
        // null if its extra is absent.
        conversationType = Conversation.ConversationType.setValue(getIntent().getIntExtra("conversationType", 0));
        targetId = getIntent().getStringExtra("targetId");
    }


    @Override
    protected void initData() {
        tvCenter.setText(R.string.group_announcement);
        errorLayout.setErrorType(4);
        ivLeft.setVisibility(View.VISIBLE);
        tvLeft.setVisibility(View.INVISIBLE);
        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("完成");
        // The done button starts grey and unclickable; onTextChanged turns it white and clickable
        // once the field has text.
        tvRight.setTextColor(getResources().getColor(android.R.color.darker_gray));
        tvRight.setOnClickListener(this);
        tvRight.setClickable(false);
        editText.addTextChangedListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving needs confirmation, and the activity finishes only from the dialog's confirm
            // callback.
            case R.id.ivLeft:
                ConfirmDialog.getInstance().show(GroupNoticeActivity.this, getString(R.string.group_notice_exist_confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        GroupNoticeActivity.this.finish();
                    }
                });
                break;
            case R.id.tvRight:
                ConfirmDialog.getInstance().show(GroupNoticeActivity.this, getString(R.string.group_notice_post_confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The announcement is the prefix string resource followed by the typed
                        // text, tagged with a mention of type ALL so the message is marked as
                        // mentioning everyone.
                        TextMessage textMessage = TextMessage.obtain(RongContext.getInstance().getString(R.string.group_notice_prefix) + GroupNoticeActivity.this.editText.getText().toString());
                        MentionedInfo mentionedInfo = new MentionedInfo(MentionedInfo.MentionedType.ALL, null, null);
                        textMessage.setMentionedInfo(mentionedInfo);
                        Message message = Message.obtain(targetId, conversationType, textMessage);
                        // The send callbacks do nothing, and the activity finishes right after
                        // this call without waiting for the send result.
                        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(Message message) {

                            }

                            @Override
                            public void onSuccess(Message message) {


                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                            }
                        });
                        GroupNoticeActivity.this.finish();
                    }
                });

                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text, even a single space, enables the done button.
        if (s.toString().length() > 0) {
            tvRight.setClickable(true);
            tvRight.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            tvRight.setClickable(false);
            tvRight.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The listener is removed while setText runs because setText would fire this watcher again
        // and loop; the selection saved beforehand is restored afterwards so the cursor does not
        // jump to the start.
        if (s != null) {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            editText.removeTextChangedListener(this);
            // The text is passed through AndroidEmoji.ensure before being written back into the
            // field.
            editText.setText(AndroidEmoji.ensure(s.toString()));
            editText.addTextChangedListener(this);
            editText.setSelection(start, end);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_notice;
    }
}
