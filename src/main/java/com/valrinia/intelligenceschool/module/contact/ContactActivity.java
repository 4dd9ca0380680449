/*
 * Shows a two-pane contact screen, with classes on the left and the members of the selected class
 * on the right, and offers a dial action and a chat action for each member. Loading starts with
 * the classes; showClasses then picks the first class and loads its users, and tapping another
 * class reloads the right pane. The activity owns the classes and users lists and hands the same
 * instances to the two adapters, so clearing and refilling them here changes what the adapters
 * display. Chat needs a live RongIM connection: without one, the target is parked in the pending
 * fields, a connect runs with the cached token or a newly fetched one, and the connect callbacks
 * open the parked chat.
 */
package com.valrinia.intelligenceschool.module.contact;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.ClassInfo;
import com.valrinia.intelligenceschool.entity.ClassInfoResponse;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.LoginUserListResponse;
import com.valrinia.intelligenceschool.entity.UserIdResponse;
import com.valrinia.intelligenceschool.entity.rongyun.RongYunToken;
import com.valrinia.intelligenceschool.entity.rongyun.RongYunTokenResponse;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.module.contact.adapter.ClassListAdapter;
import com.valrinia.intelligenceschool.module.contact.adapter.UserListAdapter;
import com.valrinia.intelligenceschool.module.contact.api.ContactApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.util.avatar.AvatarGenerator;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ContactActivity extends BaseBackActivity implements ClassListAdapter.OnClassClickListener,
        UserListAdapter.OnUserActionListener {

    private RecyclerView leftRecycler, rightRecycler;
    private EmptyLayout loadingLayout;
    private ClassListAdapter classAdapter;
    /**
     * Filled in place by loadClasses; the left adapter reads this same list, so it must stay the
     * one instance created in the constructor.
     */
    private List<ClassInfo> classes;
    /**
     * Filled in place by loadUsers and shared with userAdapter; positions reported by
     * UserListAdapter index into this list.
     */
    private List<LoginUser> users;
    private UserListAdapter userAdapter;
    /**
     * Id of the highlighted class and of the class whose members loadUsers requests; showClasses
     * sets it to the first class, and onClassClick changes it.
     */
    private String selectedClassId;
    /**
     * Row of the last phone tap, kept in a field because requestPhonePermission takes no arguments
     * and may run again after the permission prompt.
     */
    private int selectedPosition;
    /**
     * Chat target waiting for a RongIM connection; openPendingChat opens it and resets the id to
     * null, which marks that nothing is pending.
     */
    private String pendingChatUserId;
    private String pendingChatUserName;

    public ContactActivity() {
        classes = new ArrayList<>();
        users = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    protected void initView() {
        leftRecycler = (RecyclerView) findView(R.id.leftRecycleView);
        rightRecycler = (RecyclerView) findView(R.id.rightRecyclerView);
        loadingLayout = (EmptyLayout) findView(R.id.loadingLayout);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.contacts);

        LinearLayoutManager leftLayoutManager = new LinearLayoutManager(this);
        leftRecycler.setLayoutManager(leftLayoutManager);
        leftRecycler.addItemDecoration(new DividerItemDecoration(this));

        classAdapter = new ClassListAdapter(this, classes);
        classAdapter.setOnClassClickListener(this);
        leftRecycler.setAdapter(classAdapter);

        LinearLayoutManager rightLayoutManager = new LinearLayoutManager(this);
        rightRecycler.setLayoutManager(rightLayoutManager);

        userAdapter = new UserListAdapter(this, users);
        userAdapter.setOnUserActionListener(this);
        rightRecycler.setAdapter(userAdapter);

        loadingLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loadUsers sets state 1 when its request fails; a tap then switches the layout to
                // state 2 and retries the same class, while taps in any other state do nothing.
                if (loadingLayout.getErrorState() == 1) {
                    loadingLayout.setErrorType(2);
                    loadUsers();
                }
            }
        });

        // Users are not loaded here because they need selectedClassId, which showClasses sets once
        // the classes arrive.
        loadClasses();
    }

    private void loadClasses() {
        // No request is sent and no state changes until the user session is initialized.
        if (UserSession.getInstance().isInitialized()) {
            ContactApi api = new ContactApi();
            api.fetchClassContactList(new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    List<ClassInfo> resultClasses = ((ClassInfoResponse) response).data;
                    // A null or empty result leaves the current list untouched and only switches
                    // the error layout.
                    if (resultClasses != null && resultClasses.size() > 0) {
                        classes.clear();
                        classes.addAll(resultClasses);
                        showClasses();
                    } else {
                        errorLayout.setErrorType(3);
                    }
                }

                @Override
                public void onError(Integer errorCode, String errorMessage) {
                    ToastHelper.showShortToast(errorMessage);
                    errorLayout.setErrorType(1);
                }
            });
        }
    }

    private void showClasses() {
        if (classes == null || classes.size() == 0) {
            errorLayout.setErrorType(3);
            return;
        }

        // The first class becomes the selection; for example, classes [A, B] select A's id,
        // highlight row 0 and load A's members.
        selectedClassId = classes.get(0).classId;
        classAdapter.setClasses(classes, selectedClassId);
        loadUsers();
        errorLayout.setErrorType(4);
    }

    private void loadUsers() {
        if (UserSession.getInstance().isInitialized()) {
            ContactApi api = new ContactApi();
            // The request uses selectedClassId as it is when the call is made.
            api.fetchContactList(selectedClassId, new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    LoginUserListResponse result = (LoginUserListResponse) response;
                    if (result.data != null) {
                        List<LoginUser> resultusers = result.data;
                        if (resultusers == null || resultusers.size() == 0) {
                            loadingLayout.setErrorType(3);
                            return;
                        }

                        // The list is cleared and refilled rather than replaced, because
                        // userAdapter holds a reference to this same list.
                        users.clear();
                        users.addAll(resultusers);
                        userAdapter.setUsers(users);
                        loadingLayout.setErrorType(4);
                    }
                }

                @Override
                public void onError(Integer errorCode, String errorMessage) {
                    loadingLayout.setErrorType(1);
                }
            });
        }
    }

    @Override
    public void onClassClick(View view, int position) {
        // Tapping the class that is already selected is ignored, so no request is sent; otherwise
        // the highlight moves and the layout is switched to state 2 before the new class's members
        // are fetched.
        if (!classes.get(position).classId.equals(selectedClassId)) {
            selectedClassId = classes.get(position).classId;
            classAdapter.setSelectedClass(selectedClassId);
            loadingLayout.setErrorType(2);
            loadUsers();
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onPhoneClick(View view, int position) {
        selectedPosition = position;
        requestPhonePermission();
    }

    @Override
    public void onChatClick(View view, final int position) {
        LoginUser user = users.get(position);
        // Taps are ignored when the session is not ready or the row has no user id, since that id
        // is what the encode request needs.
        if (!UserSession.getInstance().isInitialized() || user == null || user.userId == null) {
            return;
        }
        final String userName = user.userName;

        CommunicationApi api = new CommunicationApi();
        // The chat is opened with the id this request returns, not with user.userId itself. The
        // name is taken from the tapped user before the request is sent.
        api.registerUserIdEncode(user.userId, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                String userId = ((UserIdResponse) response).data;
                // With a live connection the chat opens at once, and AppDataManager is told which
                // id was opened.
                if (isImConnected()) {
                    RongIM.getInstance().startPrivateChat(ContactActivity.this,
                            userId, userName);
                    AppDataManager.getInstance().onChatOpened(userId);
                } else {
                    // Without a live connection the tapped user is kept and the chat with them is
                    // opened once the connect succeeds.
                    pendingChatUserId = userId;
                    pendingChatUserName = userName;
                    connectIm();
                }
            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {
                ToastHelper.showShortToast(errorMessage);
            }
        });
    }

    private void callPhone(final String phone) {
        // TextUtils.isEmpty covers both null and empty, so a member without a mobile number gets a
        // toast instead of the dialog.
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showShortToast(R.string.this_parent_temporarily_no_phone);
            return;
        }
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this, phone,
                getString(R.string.call), getString(R.string.text_cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which is why CALL_PHONE is checked before this dialog can appear.
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(callIntent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        builder.setTitleRes(R.string.dial);
        builder.create().show();
    }

    /**
     * Request code 127 matches the one passed to requestPermissions below, which lets
     * EasyPermissions run this method again once both permissions are granted; the number is then
     * read from the row stored in selectedPosition.
     */
    @AfterPermissionGranted(127)
    private void requestPhonePermission() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            callPhone(users.get(selectedPosition).mobile);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_phone), 127, perms);
        }
    }

    /**
     * Retries from the start: reloading the classes leads through showClasses to a fresh user
     * load.
     */
    @Override
    protected void onRequestServerFailed() {
        loadClasses();
    }

    private void openPendingChat() {
        // A null id means no chat is waiting, so a connect that was not started from a chat tap
        // opens nothing.
        if (pendingChatUserId == null) {
            return;
        }
        RongIM.getInstance().startPrivateChat(this, pendingChatUserId, pendingChatUserName);
        AppDataManager.getInstance().onChatOpened(pendingChatUserId);
        // Clearing the id stops a later connect success from opening the same chat again.
        pendingChatUserId = null;
    }

    private boolean isImConnected() {
        return RongIM.getInstance().getCurrentConnectionStatus() ==
                RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    private void connectIm() {
        // The cached token is written by startChatWithUser and reset to an empty string by
        // onTokenIncorrect.
        String token = (String) PreferenceUtils.getValue(this, "rong_token", "");
        // With a token the connect is tried directly; otherwise a new token is fetched for the
        // logged-in user, and that path also connects and opens the pending chat.
        if (!TextUtils.isEmpty(token)) {
            RongIM.connect(token, createConnectCallback());
        } else {
            if (UserSession.getInstance().isInitialized()) {
                startChatWithUser(UserSession.getInstance().getLoginUser());
            }
        }
    }


    /**
     * 创建融云连接回调
     */
    public RongIMClient.ConnectCallback createConnectCallback() {
        // Used when a token is already cached: on success it reuses the nickname and portrait that
        // startChatWithUser stored earlier, rather than reading them from the session user.
        return new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String userId) {
                onImConnected(userId);
            }

            @Override
            public void onTokenIncorrect() {
                // The cached token is cleared, so the next attempt requests a new one.
                PreferenceUtils.putValue(ContactActivity.this, "rong_token", "");
                ToastHelper.showShortToast(R.string.connect_im_server_failed);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ToastHelper.showShortToast(R.string.connect_im_server_failed);
            }

            public void onImConnected(String userId) {
                PreferenceUtils.putValue(ContactActivity.this, "loginid", userId);
                String name = (String) PreferenceUtils.getValue(EleedaApplication.getAppContext(), "loginnickname", "");
                String uri = (String) PreferenceUtils.getValue(EleedaApplication.getAppContext(), "loginPortrait", "");
                // Puts the local user's id, name and portrait into RongIM's user info cache before
                // the pending chat opens.
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, name, Uri.parse(uri)));
                AppDataManager.getInstance().onUserInfoRefreshed();
                openPendingChat();
            }
        };
    }

    /**
     * Fetches a RongIM token for the given user, caches it, connects, and then opens the private
     * chat with the contact that was tapped.
     */
    private void startChatWithUser(final LoginUser user) {
        // For a null user or an uninitialized session nothing happens, not even the loading
        // dialog.
        if (user == null || !UserSession.getInstance().isInitialized()) {
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessageRes(R.string.connecting);
        loadingDialog.show();

        CommunicationApi api = new CommunicationApi();
        // userType is sent in its string form; for example, 2 becomes "2".
        api.getRongYunToken(user.nickName, user.headPhoto, user.userType + "", new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                RongYunToken rongYunToken = ((RongYunTokenResponse) response).data;
                // The dialog is dismissed before the null check, so it also closes when the reply
                // carries no token.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (rongYunToken == null) return;

                // The token is cached before connecting, so connectIm can reuse it later without a
                // new token request.
                PreferenceUtils.putValue(ContactActivity.this, "rong_token", rongYunToken.token);
                RongIM.connect(rongYunToken.token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String userId) {
                        onImConnected(userId);
                    }

                    @Override
                    public void onTokenIncorrect() {
                        PreferenceUtils.putValue(ContactActivity.this, "rong_token", "");
                        ToastHelper.showShortToast(R.string.connect_im_server_failed);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        ToastHelper.showShortToast(R.string.connect_im_server_failed);
                    }

                    public void onImConnected(String userId) {
                        PreferenceUtils.putValue(ContactActivity.this, "loginid", userId);
                        AppDataManager.getInstance().onRongConnected();
                        // A missing portrait is replaced by one from AvatarGenerator, built from
                        // the nick name and user id and written back onto the passed user object,
                        // so the cached portrait and the RongIM user info below get that value.
                        if (TextUtils.isEmpty(user.headPhoto)) {
                            user.headPhoto = AvatarGenerator.generate(user.nickName, user.userId);
                        }

                        // A null nick name is stored as an empty string, so the cached-token path
                        // later reads a string rather than null.
                        PreferenceUtils.putValue(ContactActivity.this, "loginnickname", TextUtils.isEmpty(user.nickName) ? "" : user.nickName);
                        PreferenceUtils.putValue(ContactActivity.this, "loginPortrait", user.headPhoto);
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, user.nickName, Uri.parse(user.headPhoto)));
                        AppDataManager.getInstance().onUserInfoRefreshed();
                        openPendingChat();
                    }
                });
            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showShortToast(errorMessage);
            }
        });
    }
}
