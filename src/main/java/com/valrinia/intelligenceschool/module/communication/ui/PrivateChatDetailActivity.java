/*
 * Shows the settings for one chat partner: the partner's name and portrait, and two switches for
 * pinning and muting the conversation. The conversation type and target id come from the intent.
 * Each switch first gets its current value from an asynchronous RongIM query and only then gets
 * this activity as its listener. As a result, only the user's own toggles, not the initial
 * setChecked, reach onCheckedChanged and are written back through ConversationUtil.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.db.Friend;
import com.valrinia.intelligenceschool.util.rongyun.ConversationUtil;
import com.valrinia.intelligenceschool.widget.rongyun.switchbutton.SwitchButton;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * 单聊设置：对方头像名称、置顶聊天、消息免打扰
 */
public class PrivateChatDetailActivity extends BaseBackActivity implements CompoundButton.OnCheckedChangeListener {

    private ImageView portraitView;
    private TextView nameView;
    private SwitchButton topSwitch;
    private SwitchButton notDisturbSwitch;
    /**
     * Both values are read from the intent in initData, and every later query and both switch
     * writes use them.
     */
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_chat_detail;
    }

    @Override
    protected void initView() {
        portraitView = (ImageView) findView(R.id.ivPortrait);
        nameView = (TextView) findView(R.id.tvName);
        topSwitch = (SwitchButton) findView(R.id.swTop);
        notDisturbSwitch = (SwitchButton) findView(R.id.swNotDisturb);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.private_chat_detail_title);
        errorLayout.setErrorType(4);
        conversationType = (Conversation.ConversationType) getIntent().getSerializableExtra("conversationType");
        // The intent keys here are "conversationType" and "TargetId", with a capital T.
        targetId = getIntent().getStringExtra("TargetId");

        // 对方：好友记录优先，其次融云缓存的用户信息
        String name = targetId;
        String portraitUrl = null;
        // The raw id is the fallback name. The cached Rong user fills in the name and portrait
        // when one exists, and a friend record, checked second, overwrites both. So for a friend
        // with a display name set, that display name is shown even when Rong has a different name
        // cached.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
        if (userInfo != null) {
            name = userInfo.getName();
            portraitUrl = AppDataManager.getInstance().getPortraitUri(userInfo);
        }
        Friend friend = AppDataManager.getInstance().getFriendByUserId(targetId);
        if (friend != null) {
            name = friend.isExitsDisplayName() ? friend.getDisplayName() : friend.getName();
            portraitUrl = AppDataManager.getInstance().getPortraitUri(friend);
        }
        nameView.setText(name);
        // When no portrait URL was found, the load falls back to the default avatar through the
        // error drawable. dontAnimate shows the result without a transition.
        Glide.with(this)
                .load(portraitUrl)
                .placeholder(R.drawable.communication_default_avater)
                .error(R.drawable.communication_default_avater)
                .dontAnimate()
                .into(portraitView);

        RongIM.getInstance().getConversation(conversationType, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                // A null conversation leaves the pin switch off. The listener is attached only
                // after setChecked, so this initial value is not written back.
                topSwitch.setChecked(conversation != null && conversation.isTop());
                topSwitch.setOnCheckedChangeListener(PrivateChatDetailActivity.this);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On failure the switch keeps its layout default, but it is still hooked up so the
                // user can change it.
                topSwitch.setOnCheckedChangeListener(PrivateChatDetailActivity.this);
            }
        });
        RongIM.getInstance().getConversationNotificationStatus(conversationType, targetId,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                        // Only DO_NOT_DISTURB turns the switch on; any other status leaves it off.
                        notDisturbSwitch.setChecked(status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                        notDisturbSwitch.setOnCheckedChangeListener(PrivateChatDetailActivity.this);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        notDisturbSwitch.setOnCheckedChangeListener(PrivateChatDetailActivity.this);
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this listener, so the view id picks the setting. Each change sends
        // the new state for the same type and target.
        switch (buttonView.getId()) {
            case R.id.swTop:
                ConversationUtil.setTop(this, conversationType, targetId, isChecked);
                break;
            case R.id.swNotDisturb:
                ConversationUtil.setNotDisturb(this, conversationType, targetId, isChecked);
                break;
        }
    }
}
