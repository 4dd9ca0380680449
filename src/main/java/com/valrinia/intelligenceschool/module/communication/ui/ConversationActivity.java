/*
 * Hosts a RongIM chat screen for the conversation named by the launching intent's URI. initData
 * reads the targetId and title query parameters and takes the conversation type from the last path
 * segment, then sets the title and menu icon and hands the intent to handleIntent. If the launch
 * came from a push, or the client is disconnected, connectWithStoredToken reads the saved token
 * and connectRong connects; the ConversationFragment is added after success, error or a rejected
 * token alike. Otherwise the fragment is added at once. A typing-status listener posts codes to
 * messageHandler, which swaps the center title between the conversation name and typing or talking
 * hints, and a broadcast receiver can rename a group. onDestroy clears the listener, any pending
 * delayed connect and the receiver.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.RongManager;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.log.Logger;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.app.ActivityStack;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class ConversationActivity extends BaseBackActivity implements View.OnClickListener {

    private String TAG = ConversationActivity.class.getSimpleName();
    private GroupNameReceiver groupNameReceiver;
    private String targetId;
    private Conversation.ConversationType conversationType;
    private String title;
    private final String typingHint = "对方正在输入...";
    private final String talkingHint = "对方正在讲话...";
    private LoadingDialog waitingDialog;
    /**
     * Created in initData without an explicit Looper, so it runs on the thread that called
     * initData; the typing listener only posts codes 0, 1 and 2 to it instead of touching the
     * views itself.
     */
    private Handler messageHandler;
    private ConversationFragment conversationFragment;
    /**
     * Set when the URI carries an isFromPush parameter, whatever its value; onKeyDown uses it to
     * send back presses to CommunicationActivity once, then clears it.
     */
    private boolean fromPush = false;
    /**
     * Holds the delayed connect posted by handleIntent; onDestroy removes its callbacks so no
     * connect starts after the screen is gone.
     */
    private final Handler connectHandler = new Handler();

    @Override
    protected void initView() {
        waitingDialog = new LoadingDialog(this);
        ivRight.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        errorLayout.setErrorType(4);

        // 将activity加入activity管理器
        ActivityStack.getInstance().push(this);
        final Intent intent = getIntent();
        // Without a data URI there is no target, so the title, listener, receiver and fragment are
        // all skipped; onDestroy copes because groupNameReceiver then stays null.
        if (intent == null || intent.getData() == null) {
            return;
        }
        targetId = intent.getData().getQueryParameter("targetId");
        // A URI ending in /conversation/group gives "GROUP" and so ConversationType.GROUP;
        // Locale.US keeps the upper-casing the same on every device locale, and a segment matching
        // no constant makes valueOf throw IllegalArgumentException.
        conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
        title = intent.getData().getQueryParameter("title");
        updateTitle(conversationType, targetId);

        // GROUP and the private, public service and discussion types show different menu icons;
        // every other type hides the button and disables clicks, though the click listener below
        // is still attached.
        if(conversationType.equals(Conversation.ConversationType.GROUP)) {
            ivRight.setImageResource(R.drawable.icon2_menu);
        } else if (conversationType.equals(Conversation.ConversationType.PRIVATE)
                | conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)
                | conversationType.equals(Conversation.ConversationType.DISCUSSION)){
            ivRight.setImageResource(R.drawable.icon1_menu);
        } else {
            ivRight.setVisibility(View.INVISIBLE);
            ivRight.setClickable(false);
        }
        ivRight.setOnClickListener(this);

        handleIntent(intent);

        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 0 restores the conversation title, 1 shows the typing hint and 2 the talking
                // hint; other codes are consumed without effect.
                switch (msg.what) {
                    case 0: {
                        updateTitle(conversationType, targetId);
                        break;
                    }
                    case 1: {
                        tvCenter.setText(typingHint);
                        break;
                    }
                    case 2: {
                        tvCenter.setText(talkingHint);
                        break;
                    }
                }
                return true;
            }
        });

        // The listener is a single static one on RongIMClient, so a newer screen replaces it;
        // onDestroy resets it to null.
        RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            @Override
            public void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet) {
                // 当输入状态的会话类型和targetID与当前会话一致时，才需要显示
                if (type.equals(conversationType) && targetId.equals(ConversationActivity.this.targetId)) {

                    // 判断消息种类
                    int count = typingStatusSet.size();
                    // An empty set means the other side stopped, so code 0 restores the title;
                    // otherwise only the first status in the set is examined.
                    if (count > 0) {
                        Iterator iterator = typingStatusSet.iterator();
                        TypingStatus status = (TypingStatus) iterator.next();
                        String objectName = status.getTypingContentType();

                        // The status's content type is compared with the MessageTag values
                        // declared on TextMessage and VoiceMessage; any other content type leaves
                        // the title unchanged.
                        Class<? extends MessageContent> messageContentClass = TextMessage.class;
                        MessageTag textTag = messageContentClass.getAnnotation(MessageTag.class);
                        messageContentClass = VoiceMessage.class;
                        MessageTag voiceTag = messageContentClass.getAnnotation(MessageTag.class);
                        //匹配对方正在输入的是文本消息还是语音消息
                        if (objectName.equals(textTag.value())) {
                            messageHandler.sendEmptyMessage(1);
                        } else if (objectName.equals(voiceTag.value())) {
                            messageHandler.sendEmptyMessage(2);
                        }

                    } else {
                        messageHandler.sendEmptyMessage(0);
                    }
                }
            }
        });

        groupNameReceiver = new GroupNameReceiver();
        IntentFilter filter = new IntentFilter("update_group_name");
        // Registered with a broadcast permission, so only senders holding that permission reach
        // the receiver.
        registerReceiver(groupNameReceiver, filter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    private void handleIntent(Intent intent) {
        if (intent == null || intent.getData() == null) return;
        if (intent.getData().getScheme().equals("rong")
                && intent.getData().getQueryParameter("isFromPush") != null) {
            fromPush = true;

            //通过intent.getData().getQueryParameter("isFromPush") 为true，判断是否是push消息
            if (intent.getData().getQueryParameter("isFromPush").equals("true")) {
                if (waitingDialog != null && !waitingDialog.isShowing())
                    waitingDialog.show();
                fromPush = true;
                connectWithStoredToken();
            } else {
                if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                    if (waitingDialog != null && !waitingDialog.isShowing())
                        waitingDialog.show();
                    if (intent.getData().getPath().contains("conversation/system")) {
                        Intent intent1 = new Intent(this, CommunicationActivity.class);
                        intent1.putExtra("systemconversation", true);
                        this.startActivity(intent1);
                        RongManager.getInstance().finishAllActivities();
                        return;
                    }
                    connectWithStoredToken();
                } else {
                    if (intent.getData().getPath().contains("conversation/system")) {
                        Intent intent1 = new Intent(this, CommunicationActivity.class);
                        intent1.putExtra("systemconversation", true);
                        this.startActivity(intent1);
                        RongManager.getInstance().finishAllActivities();
                        return;
                    }
                    showConversationFragment(conversationType, targetId);
                }
            }
        } else {
            if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                if (waitingDialog != null && !waitingDialog.isShowing())
                    waitingDialog.show();
                // The delayed connect is cancelled in onDestroy through connectHandler.
                connectHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectWithStoredToken();
                    }
                }, 300);
            } else {
                showConversationFragment(conversationType, targetId);
            }
        }
    }

    private void connectWithStoredToken() {
        // Missing token falls back to "", which is passed on to connectRong; only the value
        // "default" leads to the login screen.
        String token = (String) PreferenceUtils.getValue(this,"rong_token","");
        if (token.equals("default")) {
            // token 为 default 时跳转登录界面
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing every tracked activity leaves the login screen as the only one open.
            RongManager.getInstance().finishAllActivities();
        } else {
            connectRong(token);
        }
    }

    /**
     * The conversation fragment is shown after a successful connect, onError and
     * onTokenIncorrect.
     */
    private void connectRong(String token) {
        // onConnected is a helper inside this anonymous callback rather than an override;
        // onSuccess delegates to it, and all three outcomes dismiss the waiting dialog and add the
        // fragment.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                onConnected(s);
            }

            @Override
            public void onTokenIncorrect() {
                Log.e(TAG, "---onTokenIncorrect--");
                // Clearing the stored token makes the next connectWithStoredToken pass "" instead
                // of the rejected token.
                PreferenceUtils.putValue(ConversationActivity.this, "rong_token", "");
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
                showConversationFragment(conversationType, targetId);
            }

            public void onConnected(String s) {
                Log.i(TAG, "---onSuccess--" + s);

                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
                showConversationFragment(conversationType, targetId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                Log.e(TAG, "---onError--" + e);

                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }

                showConversationFragment(conversationType, targetId);
            }
        });
    }

    private void showConversationFragment(Conversation.ConversationType type, String targetId) {

        Logger.debug("--------------------------------------startTime: " + System.currentTimeMillis());

        conversationFragment = new ConversationFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();
        conversationFragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rong_content, conversationFragment);
        // commitAllowingStateLoss lets the add go through when a connect callback arrives after
        // state was saved; each call adds another fragment to rong_content and repoints
        // conversationFragment at it.
        transaction.commitAllowingStateLoss();

    }

    private void updateTitle(Conversation.ConversationType type, String targetId) {
        // A null type, from a launch without data, leaves the title as it was.
        if (type == null)
            return;

        if (type.equals(Conversation.ConversationType.PRIVATE)) {
            updatePrivateTitle(targetId);
        } else if (type.equals(Conversation.ConversationType.GROUP)) {
            updateGroupTitle(targetId);
        } else if (type.equals(Conversation.ConversationType.SYSTEM)) {
            setTitle(R.string.de_actionbar_system);
        } else {
            setTitle(R.string.de_actionbar_sub_defult);
        }
    }

    private void updatePrivateTitle(String targetId) {
        if (!TextUtils.isEmpty(title)) {

            // The literal text "null" triggers a lookup of the cached user name for targetId; if
            // no UserInfo is cached the title stays unchanged.
            if (title.equals("null")) {
                if (!TextUtils.isEmpty(targetId)) {

                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                    if (userInfo != null) {
                        setTitle(userInfo.getName());
                    }

                }
            } else {
                tvCenter.setText(title);
            }
        } else {
            // An empty or null title is written to the center view unchanged.
            tvCenter.setText(title);
        }
    }

    private void updateGroupTitle(String targetId) {
        if (!TextUtils.isEmpty(title)) {
            tvCenter.setText(title);
        } else {
            tvCenter.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        openDetails();
    }

    private void openDetails() {
        // Public service types open the RongIM profile; other types first refresh targetId from
        // the URI of the first fragment in the fragment manager.
        if (conversationType == Conversation.ConversationType.PUBLIC_SERVICE || conversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            RongIM.getInstance().startPublicServiceProfile(this, conversationType, targetId);
        } else {
            UriFragment fragment = (UriFragment) getSupportFragmentManager().getFragments().get(0);
            targetId = fragment.getUri().getQueryParameter("targetId");
            Intent intent = null;

            if (conversationType == Conversation.ConversationType.GROUP) {
                intent = new Intent(this, GroupDetailActivity.class);
                intent.putExtra("conversationType", Conversation.ConversationType.GROUP);
            } else if (conversationType == Conversation.ConversationType.PRIVATE) {
                intent = new Intent(this, PrivateChatDetailActivity.class);
                intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE);
            }

            // Types other than GROUP and PRIVATE, such as DISCUSSION whose button is visible, open
            // no detail screen.
            if (intent == null)
                return;
            intent.putExtra("TargetId", targetId);
            startActivityForResult(intent, 500);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child returning 501 finishes all tracked activities
        // and any child returning 50 finishes only this screen.
        if (resultCode == 501) {
            RongManager.getInstance().finishAllActivities();
        }
        if (resultCode == 50) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        //置空正在输入和正在说话监听的listener
        RongIMClient.setTypingStatusListener(null);
        connectHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Unregistering comes after super.onDestroy; the null check covers launches that returned
        // early from initData.
        if (groupNameReceiver != null)
            unregisterReceiver(groupNameReceiver);
    }

    class GroupNameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> groupNameList;
            // Expects an ArrayList of strings under groupNameList; index 1 becomes the title, so a
            // list needs at least two entries, and shorter or missing lists are ignored.
            groupNameList = (ArrayList<String>) intent.getSerializableExtra("groupNameList");

            if (groupNameList != null && groupNameList.size() > 1) {
                tvCenter.setText(groupNameList.get(1));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Acts only when the fragment exists and did not consume back itself: a push launch goes
        // to CommunicationActivity and finishes all tracked activities, active location sharing
        // shows the quit dialog and consumes the key, and every other case removes this activity
        // from RongManager's tracking. All paths except location sharing return false.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && conversationFragment != null && !conversationFragment.onBackPressed()) {
            if (fromPush == true) {
                fromPush = false;
                startActivity(new Intent(this, CommunicationActivity.class));
                RongManager.getInstance().finishAllActivities();
            } else if (conversationFragment.isLocationSharing()) {
                conversationFragment.showQuitLocationSharingDialog(this);
                return true;
            } else {
                if (conversationType.equals(Conversation.ConversationType.CHATROOM)) {
                    RongManager.getInstance().removeActivity(this);
                } else if (conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
                    RongManager.getInstance().removeActivity(this);
                } else {
                    RongManager.getInstance().removeActivity(this);
                }
            }

        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation;
    }
}
