/*
 * Shows the signed-in user's followed schools in a pull-to-refresh list. Tapping a row opens
 * OrganizationDetailActivity for that school, and a long press puts the adapter into delete mode,
 * where rows can be unfollowed. Every reload goes through onRefresh: the first display, a swipe,
 * the "action_attention_school_change" broadcast and onRequestServerFailed. onRefresh posts the
 * spinner start and then calls loadSchools. loadSchools only applies a server result while the
 * spinner is showing, so the spinner doubles as the flag that a refresh is pending. Without a
 * session the screen opens login and closes.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.ActivityStack;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.SchoolInfoData;
import com.valrinia.intelligenceschool.entity.SchoolInfoListResponse;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.mine.adapter.AttentionSchoolAdapter;
import com.valrinia.intelligenceschool.module.mine.api.MineApi;
import com.valrinia.intelligenceschool.module.roundlocation.api.RoundLocationApi;
import com.valrinia.intelligenceschool.module.roundlocation.ui.OrganizationDetailActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：关注学校
 */

public class AttentionSchoolActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AttentionSchoolAdapter.SchoolClickListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AttentionSchoolAdapter adapter;
    private AttentionSchoolChangeReceiver changeReceiver;

    /**
     * This same list instance is handed to the adapter in initData, so it is changed in place and
     * followed by notifyDataSetChanged. Assigning a new list to the field would leave the adapter
     * showing the old one.
     */
    private List<SchoolInfoData> schoolList = new ArrayList<>();

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("关注学校");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("添加");
        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setOnClickListener(this);
        // A broadcast of this action from a holder of the given permission triggers onRefresh.
        // onDestroy unregisters the receiver.
        changeReceiver = new AttentionSchoolChangeReceiver();
        IntentFilter intentFilter = new IntentFilter("action_attention_school_change");
        registerReceiver(changeReceiver, intentFilter, "com.eleeda.define.permission.broadcast.receiver", null);

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AttentionSchoolAdapter(this, schoolList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // The first load starts only after the adapter, layout manager and refresh listener exist,
        // because the posted runnable in onRefresh uses both refreshLayout and adapter.
        onRefresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        // In delete mode a tap does nothing, so a row cannot be opened while it is marked for
        // removal.
        if (!adapter.getDeleteMode()) {
            Intent intent = new Intent(this, OrganizationDetailActivity.class);
            intent.putExtra("schoolId", schoolList.get(position).schoolId);
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Delete mode stays on until back is pressed or the last row is deleted.
        adapter.setDeleteMode(true);
    }

    @Override
    public void onDeleteClick(int position) {
        // The row leaves the local list at once. A failed request reloads the list from the server,
        // and without a session no request is sent at all.
        SchoolInfoData school = schoolList.remove(position);

        if (UserSession.getInstance().isInitialized()) {
            RoundLocationApi roundLocationApi = new RoundLocationApi();
            roundLocationApi.removeFavoriteSchool(school.schoolId, new ApiCallback() {
                @Override
                public void onSuccess(Object responseBody) {
                    // Nothing more happens on success, because the row was already taken out of
                    // schoolList before the request.
                    CommonResponse response = (CommonResponse) responseBody;
                }

                @Override
                public void onError(Integer errorCode, String errorMsg) {
                    ToastHelper.showShortToast(getString(R.string.tip_network_error));
                    onRefresh();
                }
            });
        }

        // This runs right after the removal, whatever the request's outcome. When the last row
        // goes, delete mode is switched off and error type 3 is set, the same type loadSchools
        // sets for an empty server list.
        adapter.notifyDataSetChanged();
        if (schoolList.size() == 0) {
            adapter.setDeleteMode(false);
            errorLayout.setErrorType(3);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In delete mode, back only leaves the mode, and a second back closes the screen.
        // Other keys go on to the base handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (adapter.getDeleteMode()) {
                adapter.setDeleteMode(false);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvRight) {
            startActivity(new Intent(this, SelectSchoolActivity.class));
        }
    }

    @Override
    public void onRefresh() {
        // The Handler is bound to the calling thread's looper, so the work runs on a later pass of
        // that loop. setRefreshing(true) must come before loadSchools, because both of its
        // callbacks check isRefreshing.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                // This only redraws the current rows; the list contents are replaced later in
                // onSuccess.
                adapter.notifyDataSetChanged();
                loadSchools();
            }
        });
    }

    private void loadSchools() {
        if (UserSession.getInstance().isInitialized()) {
            MineApi mineApi = new MineApi();
            mineApi.fetchFavoriteSchools(new ApiCallback() {
                @Override
                public void onSuccess(Object responseBody) {
                    SchoolInfoListResponse response = (SchoolInfoListResponse) responseBody;
                    // A result that arrives after the spinner has stopped is dropped. A non-empty
                    // list replaces schoolList, resets a TheEnd footer to Normal and sets error
                    // type 4. An empty list leaves schoolList as it was and sets error type 3.
                    if (response.data != null) {
                        List<SchoolInfoData> schools = response.data;
                        if (refreshLayout.isRefreshing()) {
                            if (schools != null && schools.size() > 0) {
                                schoolList.clear();
                                schoolList.addAll(schools);
                                if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                                    LoadingFooterHelper.setState(AttentionSchoolActivity.this, recyclerView,
                                            LoadingFooter.LoadingFooterState.Normal);
                                }
                                errorLayout.setErrorType(4);
                            } else {
                                errorLayout.setErrorType(3);
                            }
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }

                @Override
                public void onError(Integer errorCode, String errorMsg) {
                    // Error type 1 is set only when no rows are listed. The toast appears only
                    // when the error state is not 1, so a failure with an empty list shows the
                    // error layout and no toast, while a failure with rows on screen shows a
                    // toast.
                    if (refreshLayout.isRefreshing()) {
                        if (schoolList.size() == 0) {
                            errorLayout.setErrorType(1);
                        }
                    }
                    refreshLayout.setRefreshing(false);
                    if (errorLayout.getErrorState() != 1) {
                        ToastHelper.showShortToast(getString(R.string.tip_network_error));
                    }
                }
            });
        } else {
            // Without a session the login screen opens and this one finishes, so it does not stay
            // underneath.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null if initData never ran, and unregistering a receiver that was never
        // registered would throw.
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
        }
    }

    @Override
    protected void onRequestServerFailed() {
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attention_school;
    }

    @Override
    protected void LoginComplete() {
        // After a login, every other activity in the stack is finished, this one is kept, and
        // MainActivity is started.
        ActivityStack.getInstance().finishAllExcept(this);
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Declared as an inner, non-static class so that onReceive can call onRefresh on this
     * activity.
     */
    class AttentionSchoolChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    }
}
