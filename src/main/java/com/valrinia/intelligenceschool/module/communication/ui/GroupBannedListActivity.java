/*
 * Lists the members banned from speaking in the group given by the groupId extra and lets each one
 * be unbanned. loadBannedUsers fetches the ban list through CommunicationApi into the shared
 * bannedUsers list that the adapter shows. A tap on a row's cancel view calls unbanUser, which
 * removes that row once the server confirms. Both requests are skipped while UserSession is not
 * initialized.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.BannedUserData;
import com.valrinia.intelligenceschool.entity.BannedUserListResponse;
import com.valrinia.intelligenceschool.module.communication.adapter.BannedUserAdapter;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GroupBannedListActivity extends BaseBackActivity {

    private RecyclerView bannedList;
    private String groupId;

    private BannedUserAdapter bannedAdapter;
    /**
     * The same list instance is handed to the adapter at construction and in setUsers, so removals
     * here must be followed by notifyItemRemoved.
     */
    private ArrayList<BannedUserData> bannedUsers = new ArrayList<>();

    @Override
    protected void initView() {
        bannedList = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("禁言成员");
        groupId = getIntent().getStringExtra("groupId");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        bannedList.setLayoutManager(linearLayoutManager);

        bannedAdapter = new BannedUserAdapter(this, bannedUsers);
        bannedAdapter.setOnCancelBannedListener(new BannedUserAdapter.CancelBannedListener() {
            @Override
            public void onCancelBanned(View itemView, int position) {
                // Only taps on tvCancelBanned unban; any other view in the row is ignored.
                switch (itemView.getId()) {
                    case R.id.tvCancelBanned: {
                        unbanUser(position);
                        break;
                    }
                    default:
                        break;

                }
            }
        });

        bannedList.setAdapter(bannedAdapter);
        bannedList.addItemDecoration(new DividerItemDecoration(this));

        loadBannedUsers();
    }

    /**
     * The row's userId is sent with groupId, and on success the same index is removed; for
     * example, with three rows, removing position 1 shifts the last row up, and removing the final
     * row shows error type 3, as an empty load does.
     */
    private void unbanUser(final int position) {
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        // A new dialog is made per request and dismissed in both callbacks.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("处理中");
        loadingDialog.show();
        CommunicationApi communicationApi = new CommunicationApi();
        communicationApi.removeGag(bannedUsers.get(position).userId, groupId, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                CommonResponse commonResponse = (CommonResponse) o;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                bannedUsers.remove(position);
                bannedAdapter.notifyItemRemoved(position);

                if (bannedUsers.size() == 0) {
                    errorLayout.setErrorType(3);
                }

                ToastHelper.showShortToast("解除禁言成功");
            }

            @Override
            public void onError(Integer code, String message) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                ToastHelper.showShortToast(message);
            }
        });

    }

    private void loadBannedUsers() {
        // Without a session nothing is fetched and the error layout is left unchanged.
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }

        CommunicationApi communicationApi = new CommunicationApi();
        communicationApi.getGagList(groupId, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                BannedUserListResponse bannedUserListResponse = (BannedUserListResponse) o;

                List<BannedUserData> bannedList = bannedUserListResponse.data;
                // A non-empty result replaces the list contents; a null or empty one sets error
                // type 3 and leaves any earlier rows in place, while a failed request shows the
                // server message and error type 1.
                if (bannedList != null && bannedList.size() > 0) {
                    bannedUsers.clear();
                    bannedUsers.addAll(bannedList);
                    bannedAdapter.setUsers(bannedUsers);
                    errorLayout.setErrorType(4);
                } else {
                    errorLayout.setErrorType(3);

                }

            }

            @Override
            public void onError(Integer code, String message) {
                ToastHelper.showShortToast(message);
                errorLayout.setErrorType(1);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_communication_group_banned_list;
    }
}
