/*
 * Lets the user pick one child from a list and returns that choice to the calling screen. Entries
 * come from the "childList" intent extra when it is present. Otherwise they come from
 * AbsenceApi.getChildren, provided the user session is initialized. Either path copies the entries
 * into the children list, builds a new ChildListAdapter over it, registers this activity as the
 * click listener and sets the error layout's type. onItemClick then looks up the tapped position
 * in that same list.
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
import com.valrinia.intelligenceschool.module.absence.adapter.ChildListAdapter;
import com.valrinia.intelligenceschool.module.absence.request.AbsenceApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChildListActivity extends BaseBackActivity implements ChildListAdapter.ChildItemClickListener {

    private RecyclerView recyclerView;
    private ChildListAdapter adapter;
    /**
     * Backing list shared with the adapter; its indexes are the positions onItemClick receives.
     */
    private List<LoginUser> children = new ArrayList<LoginUser>();
    /**
     * Holds the raw extra; it is null when the caller supplied none, which triggers the network
     * load.
     */
    private ArrayList<LoginUser> childList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_child_list;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.child_list);
        childList = (ArrayList<LoginUser>) getIntent().getSerializableExtra("childList");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The divider is added once, before either branch, so rows from both the extra and the
        // network load get it.
        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        if (childList != null) {
            children.clear();
            children.addAll(childList);
            // childList and children have the same size here because children was just cleared and
            // refilled from it; an empty extra sets error type 3 and makes no request.
            if (childList.size() == 0) {
                errorLayout.setErrorType(3);
            } else {
                adapter = new ChildListAdapter(this, children);
                adapter.setListener(this);
                recyclerView.setAdapter(adapter);
                errorLayout.setErrorType(4);
            }

        } else {
            loadChildren();
        }


    }


    private void loadChildren() {
        // Without an initialized session nothing is requested, so the error layout is left as it
        // was.
        if (UserSession.getInstance().isInitialized()) {
            AbsenceApi absenceApi = new AbsenceApi();
            absenceApi.getChildren(new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    LoginUserListResponse loginUserListResponse = (LoginUserListResponse) response;
                    List<LoginUser> users = loginUserListResponse.data;
                    // A missing or empty data field sets error type 3 and attaches no adapter.
                    if (users != null && users.size() > 0) {
                        children.clear();
                        children.addAll(users);

                        // The qualified this refers to the activity, not to the anonymous
                        // ApiCallback.
                        adapter = new ChildListAdapter(ChildListActivity.this, children);
                        adapter.setListener(ChildListActivity.this);
                        recyclerView.setAdapter(adapter);

                        errorLayout.setErrorType(4);
                    } else {
                        errorLayout.setErrorType(3);
                    }
                }

                @Override
                public void onError(Integer errorNo, String errorMsg) {
                    // A failure sets error type 1, whatever errorNo and errorMsg carry.
                    errorLayout.setErrorType(1);
                }
            });
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        // For example, tapping the third row gives position 2, so children.get(2) is the child
        // returned.
        LoginUser loginUser = children.get(position);
        Intent intent = new Intent();
        intent.putExtra("loginUser", loginUser);
        // Returns the child under "loginUser" with result code 100, then finishes the activity.
        setResult(100, intent);
        finish();
    }


}
