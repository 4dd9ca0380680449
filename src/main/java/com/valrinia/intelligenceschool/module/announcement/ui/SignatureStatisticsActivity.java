/*
 * Shows, for one notice, which users have signed and which have not. initData reads the notice id
 * and the Notice object from the launching Intent, connects the adapter to userList and calls
 * onRefresh. onRefresh posts a task that shows the spinner and calls loadSignStatistics. Its API
 * callback refills userList with unsigned users first and signed users after, then sets the error
 * layout type. Tapping a row that has a signature opens AnnouncementPreviewActivity, and
 * onRequestServerFailed retries by calling onRefresh again.
 */
package com.valrinia.intelligenceschool.module.announcement.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.Notice;
import com.valrinia.intelligenceschool.entity.NoticeSignData;
import com.valrinia.intelligenceschool.entity.NoticeSignResponse;
import com.valrinia.intelligenceschool.entity.NoticeSignUserData;
import com.valrinia.intelligenceschool.module.announcement.adapter.NoticeSignAdapter;
import com.valrinia.intelligenceschool.module.announcement.api.AnnouncementApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 签名统计页
 */
public class SignatureStatisticsActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, NoticeSignAdapter.OnItemClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private String noticeId;
    private Notice notice;
    private NoticeSignAdapter adapter;
    /**
     * The adapter receives this same list instance, and loadSignStatistics clears and refills it
     * in place, so the adapter and onItemClick always index into the same rows.
     */
    private List<NoticeSignUserData> userList = new ArrayList<>();

    @Override
    protected void initView() {
        swipeRefreshLayout = findView(R.id.refreshLayout);
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("签名统计");
        // Both extras are read by key ("noticeId", "noticeData"); if "noticeData" is absent,
        // notice stays null and the preview is opened without it.
        noticeId = getIntent().getStringExtra("noticeId");
        notice = (Notice)getIntent().getSerializableExtra("noticeData");
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeSignAdapter(this, userList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        swipeRefreshLayout.setOnRefreshListener(this);
        // The first load starts only after the adapter and refresh listener are connected, so the
        // spinner and the results have somewhere to go.
        onRefresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes userList, where all unsigned users come before all signed users.
        NoticeSignUserData data = userList.get(position);
        if (data != null) {
            // A null or empty signPath means the user has not signed, so a toast is shown instead
            // of opening the preview.
            if (TextUtils.isEmpty(data.signPath)) {
                ToastHelper.showShortToast("该用户尚未签名");
            } else {
                Intent intent = new Intent(this, AnnouncementPreviewActivity.class);
                //获取图片加载地址
                if (notice != null) {
                    // These fields are written onto the single notice instance held by this
                    // activity, so each tap overwrites the previous user's signature path and time
                    // before the notice is passed on.
                    notice.signPath = data.signPath;
                    notice.signTime = data.signTime;
                    intent.putExtra("noticeData", notice);
                }
                startActivity(intent);
            }
        }
    }


    @Override
    public void onRefresh() {
        // The Handler is created on the main thread, so the runnable runs on that thread after the
        // current callback returns, for example after initData finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadSignStatistics();
            }
        });
    }

    private void loadSignStatistics() {
        // No request is sent unless the user session reports that it is initialized.
        if (UserSession.getInstance().isInitialized()) {
            AnnouncementApi announcementApi = new AnnouncementApi();
            announcementApi.getSignStatistics(noticeId, new ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The cast relies on getSignStatistics delivering a NoticeSignResponse to
                    // onSuccess.
                    NoticeSignData noticeSignData = ((NoticeSignResponse) o).data;
                    swipeRefreshLayout.setRefreshing(false);
                    if (noticeSignData != null) {
                        // Clearing first keeps repeated refreshes from appending duplicate rows.
                        userList.clear();
                        if (noticeSignData.noSignUserList != null && noticeSignData.noSignUserList.size() > 0) {
                            userList.addAll(noticeSignData.noSignUserList);
                        }
                        if (noticeSignData.signUserList != null && noticeSignData.signUserList.size() > 0) {
                            userList.addAll(noticeSignData.signUserList);
                        }
                        // Example: 2 unsigned users plus 3 signed users gives 5 rows, where
                        // indices 0–1 are unsigned and 2–4 are signed, and the error type becomes
                        // 4. If both lists are empty, the error type is 3, the same as when data
                        // is null.
                        if (userList.size() > 0) {
                            adapter.setSignUsers(userList);
                            errorLayout.setErrorType(4);
                        } else {
                            errorLayout.setErrorType(3);
                        }
                    } else {
                        errorLayout.setErrorType(3);
                    }
                }

                @Override
                public void onError(Integer integer, String s) {
                    swipeRefreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(s);
                    // On failure, the server's message is shown as a toast and the error layout
                    // switches to type 1.
                    errorLayout.setErrorType(1);
                }
            });
        }
    }

    @Override
    protected void onRequestServerFailed() {
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signature_statistics;
    }
}
