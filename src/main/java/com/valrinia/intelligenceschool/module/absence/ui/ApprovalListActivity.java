/*
 * Shows the approvers for one absence record and sends the one the user taps back to the calling
 * screen. The list comes from the "approvalList" intent extra when that extra is present.
 * Otherwise it is fetched with AbsenceApi.getHeadTeacher using the "id" extra, but only if the
 * user session is initialized. Both paths fill the shared approvalUsers list, build a new adapter
 * over it and set the error layout's type, and onItemClick reads the tapped entry back from that
 * same list.
 */
package com.valrinia.intelligenceschool.module.absence.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.LoginUserListResponse;
import com.valrinia.intelligenceschool.module.absence.adapter.ApprovalListAdapter;
import com.valrinia.intelligenceschool.module.absence.request.AbsenceApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;

import java.util.ArrayList;
import java.util.List;

public class ApprovalListActivity extends BaseBackActivity implements ApprovalListAdapter.ApprovalItemClickListener {

    /**
     * Absence id from the "id" extra; it is only used when approvers are fetched over the network.
     */
    private String absenceId;
    private RecyclerView recyclerView;
    private ApprovalListAdapter adapter;
    /**
     * Backing list handed to the adapter; its order defines the positions onItemClick receives.
     */
    private List<LoginUser> approvalUsers = new ArrayList<LoginUser>();
    private ArrayList<LoginUser> approvalList = new ArrayList<LoginUser>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_approval_list;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.approval_person);
        absenceId = getIntent().getStringExtra("id");
        // Replaces the field's initial empty list; a missing extra gives null here, which selects
        // the network path below.
        approvalList = (ArrayList<LoginUser>) getIntent().getSerializableExtra("approvalList");

        // The layout manager is set before either branch, so an adapter attached later by the
        // asynchronous load can still lay out its rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (approvalList != null) {
            approvalUsers.clear();
            approvalUsers.addAll(approvalList);

            // A present but empty extra does not trigger a fetch; it only sets error type 3.
            if (approvalUsers.size() == 0) {
                errorLayout.setErrorType(3);
            } else {
                adapter = new ApprovalListAdapter(this, approvalUsers);
                adapter.setListener(this);
                recyclerView.setAdapter(adapter);
                errorLayout.setErrorType(4);
            }

        } else {
            loadApprovers();
        }

    }

    private void loadApprovers() {
        // When the session is not initialized, no request is made and the error layout keeps
        // whatever state it already had.
        if (UserSession.getInstance().isInitialized()) {
            AbsenceApi absenceApi = new AbsenceApi();
            absenceApi.getHeadTeacher(absenceId, new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    LoginUserListResponse loginUserListResponse = (LoginUserListResponse) response;
                    List<LoginUser> users = loginUserListResponse.data;
                    // A null or empty data list is handled like an empty extra: error type 3 is
                    // set and no adapter is attached.
                    if (users != null && users.size() > 0) {
                        approvalUsers.clear();
                        approvalUsers.addAll(users);

                        // The qualified this is needed because a plain this here would be the
                        // anonymous callback.
                        adapter = new ApprovalListAdapter(ApprovalListActivity.this, approvalUsers);
                        adapter.setListener(ApprovalListActivity.this);
                        recyclerView.setAdapter(adapter);

                        errorLayout.setErrorType(4);
                    } else {
                        errorLayout.setErrorType(3);
                    }
                }

                @Override
                public void onError(Integer errorNo, String errorMsg) {
                    // Any request failure sets error type 1, whatever errorNo and errorMsg
                    // contain.
                    errorLayout.setErrorType(1);
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes approvalUsers, the same list the adapter was built on, so it picks the
        // tapped row's user.
        LoginUser loginUser = approvalUsers.get(position);
        Intent intent = new Intent();
        intent.putExtra("loginUser", loginUser);
        // The chosen user is returned under the "loginUser" key with result code 101, and the
        // screen then closes.
        setResult(101, intent);
        finish();
    }


}
