/*
 * Shows the paged notice list, with pull-to-refresh and scroll-to-load-more both feeding
 * loadNotices. The shared state is pageNum and the notices list, which the adapter reads directly.
 * A refresh resets pageNum to 1 and replaces the list; a load-more raises pageNum first and
 * appends. Each reply is dropped unless the page it asked for still equals pageNum. Two receivers,
 * registered in initData and removed in onDestroy, refresh the list, mark an entry read or remove
 * one. The user type picks the header action: an edit icon for types 400, 500 and 600, or for type
 * 300 a publish button with a class picker.
 */
package com.valrinia.intelligenceschool.module.announcement.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.Notice;
import com.valrinia.intelligenceschool.entity.NoticeListResponse;
import com.valrinia.intelligenceschool.entity.classplaque.HeadTeacherData;
import com.valrinia.intelligenceschool.entity.classplaque.HeadTeacherListResponse;
import com.valrinia.intelligenceschool.module.announcement.adapter.NoticeAdapter;
import com.valrinia.intelligenceschool.module.announcement.api.AnnouncementApi;
import com.valrinia.intelligenceschool.module.classplaque.api.ClassPlaqueApi;
import com.valrinia.intelligenceschool.module.classplaque.ui.ClassPlaqueEditClassNoticeActivity;
import com.valrinia.intelligenceschool.module.homework.ui.EditHomeWorkActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告通知
 */
public class AnnouncementActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, NoticeAdapter.OnItemClickListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NoticeListReceiver noticeListReceiver;
    private ClassNoticeReceiver classNoticeReceiver;
    /**
     * Passed by reference to NoticeAdapter in initData, so it is changed in place and the adapter
     * is then notified.
     */
    private List<Notice> notices = new ArrayList<>();
    private NoticeAdapter adapter;
    /**
     * One-based page last requested; load-more raises it before loading, and a load-more that
     * fails or gets null data lowers it again so the same page is asked for next time.
     */
    private int pageNum = 1;
    /**
     * Filled by checkHeadTeacher; the picker lists it in order, so the chosen index maps straight
     * back to an entry here.
     */
    private List<HeadTeacherData> headTeachers = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_announcement;
    }

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.refreshLayout);
        recyclerView = findView(R.id.recyclerView);

    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.announcement_text);
        tvRight.setText("发布");
        // For types 400, 500 and 600 this hides tvRight with GONE and shows the edit icon instead,
        // while checkHeadTeacher may later make tvRight visible for type 300.
        showEditButton();
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        adapter = new NoticeAdapter(this, notices);
        adapter.setOnItemClickListener(this);
        WrapperAdapter wrapperAdapter = new WrapperAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addOnScrollListener(loadMoreListener);
        refreshLayout.setOnRefreshListener(this);
        // Loads page 1 at start; the refresh itself runs as a posted task after initData returns.
        onRefresh();
        checkHeadTeacher();
        noticeListReceiver = new NoticeListReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "action_noticelist_update");
        // Only broadcasts from holders of this permission reach the receivers; both registrations
        // are undone in onDestroy.
        registerReceiver(noticeListReceiver, intentFilter,
                "com.eleeda.define.permission.broadcast.receiver", null);
        classNoticeReceiver = new ClassNoticeReceiver();
        IntentFilter intentFilter2 = new IntentFilter(
                "action_class_notice_delete_or_edit");
        registerReceiver(classNoticeReceiver, intentFilter2,
                "com.eleeda.define.permission.broadcast.receiver", null);
    }

    /**
     * Only a type-300 user with an initialized session triggers the class query. A non-empty
     * result shows tvRight and sends its clicks to onClick, which opens the picker; an empty
     * result or an error hides it with INVISIBLE and drops the listener, so the picker opens only
     * after a non-empty answer.
     */
    private void checkHeadTeacher() {
        if (!UserSession.getInstance().isInitialized()) return;
        LoginUser loginUser = UserSession.getInstance().getLoginUser();
        if (loginUser == null) return;
        if (loginUser.userType != 300) return;
        new ClassPlaqueApi().loadTeacherClasses(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                HeadTeacherListResponse response = (HeadTeacherListResponse) data;
                List<HeadTeacherData> datas = response.data;
                if (datas != null && datas.size() > 0) {
                    tvRight.setVisibility(View.VISIBLE);
                    tvRight.setOnClickListener(AnnouncementActivity.this);
                    headTeachers.clear();
                    headTeachers.addAll(datas);
                } else {
                    tvRight.setVisibility(View.INVISIBLE);
                    tvRight.setOnClickListener(null);
                }
            }

            @Override
            public void onError(Integer resultCode, String errorInfo) {
                tvRight.setVisibility(View.INVISIBLE);
                tvRight.setOnClickListener(null);
            }
        });
    }

    /**
     * The icon opens EditHomeWorkActivity; other user types keep the header as initData set it.
     */
    private void showEditButton() {
        if (UserSession.getInstance().getLoginUser().userType == 400
                || UserSession.getInstance().getLoginUser().userType == 500
                || UserSession.getInstance().getLoginUser().userType == 600) {
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setImageResource(R.drawable.friendnews_edit);
            tvRight.setVisibility(View.GONE);
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editIntent = new Intent(AnnouncementActivity.this, EditHomeWorkActivity.class);
                    startActivity(editIntent);
                }
            });
        }
    }

    /**
     * position indexes notices directly, so rows must match this list's order; the detail screen
     * gets the id and the current read flag.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent();
        intent.putExtra("noticeId", notices.get(position).noticeId);
        intent.putExtra("readFlag", notices.get(position).readFlag);
        intent.setClass(this, AnnouncementDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Setting pageNum back to 1 makes any pending load-more stale: if page 3 was in flight,
        // its reply sees requestPage 3 against pageNum 1 and is discarded.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // This spinner state is how the callbacks in loadNotices tell a refresh from a
                // load-more.
                refreshLayout.setRefreshing(true);
                pageNum = 1;
                adapter.notifyDataSetChanged();
                loadNotices();
            }
        });
    }

    private void loadNotices() {
        if (!UserSession.getInstance().isInitialized()) return;
        // Captured so the callbacks can tell whether pageNum moved on while this request was
        // pending.
        final int requestPage = pageNum;

        new AnnouncementApi().getNoticeList(pageNum + "", "10", new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // A stale reply only returns the footer to Normal and leaves notices untouched.
                if (requestPage != pageNum) {
                    LoadingFooterHelper.setFooterState(AnnouncementActivity.this,
                            recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    return;
                }
                NoticeListResponse response = (NoticeListResponse) data;
                // When data is null, the list is left as it is and the spinner or Loading footer is
                // cleared.
                if (response.data != null) {
                    List<Notice> noticeList = response.data;
                    // Refresh branch: a non-empty page replaces the whole list and clears a TheEnd
                    // footer so scrolling can load again; an empty page keeps the old notices and
                    // only switches the error layout.
                    if (refreshLayout.isRefreshing()) {
                        if (noticeList != null && noticeList.size() > 0) {
                            notices.clear();
                            notices.addAll(noticeList);
                            if (LoadingFooterHelper.getFooterState(recyclerView) ==
                                    LoadingFooter.LoadingFooterState.TheEnd) {
                                LoadingFooterHelper.setFooterState(AnnouncementActivity.this,
                                        recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            }
                            errorLayout.setErrorType(4);
                        } else {
                            errorLayout.setErrorType(3);
                        }
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    } else {
                        // Load-more branch: items are appended and the page size decides the
                        // footer. With 10 requested, a full page of 10 sets Normal; 7 or 0 items
                        // set TheEnd, which onLoadMore then ignores.
                        notices.addAll(noticeList);
                        adapter.setNotices(notices);
                        if (LoadingFooterHelper.getFooterState(recyclerView) ==
                                LoadingFooter.LoadingFooterState.Loading && noticeList.size() == 10) {
                            LoadingFooterHelper.setFooterState(AnnouncementActivity.this,
                                    recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        } else if (LoadingFooterHelper.getFooterState(recyclerView) ==
                                LoadingFooter.LoadingFooterState.Loading && noticeList.size() < 10) {
                            LoadingFooterHelper.setFooterState(AnnouncementActivity.this,
                                    recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                        }
                    }
                } else if (refreshLayout.isRefreshing()) {
                    // Null data on a refresh just stops the spinner and keeps the current list.
                    refreshLayout.setRefreshing(false);
                } else if (LoadingFooterHelper.getFooterState(recyclerView) ==
                        LoadingFooter.LoadingFooterState.Loading) {
                    // Undoes the page increment, so the next scroll asks for the same page again.
                    pageNum -= 1;
                    LoadingFooterHelper.setFooterState(AnnouncementActivity.this,
                            recyclerView, LoadingFooter.LoadingFooterState.Normal);
                }
            }

            @Override
            public void onError(Integer resultCode, String errorInfo) {
                if (requestPage != pageNum) {
                    LoadingFooterHelper.setFooterState(AnnouncementActivity.this,
                            recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    return;
                }
                // The error layout is shown only when a refresh fails with nothing to display;
                // existing items stay visible.
                if (refreshLayout.isRefreshing() && notices.size() == 0) {
                    errorLayout.setErrorType(1);
                }
                if (!refreshLayout.isRefreshing() && LoadingFooterHelper.getFooterState(recyclerView) ==
                        LoadingFooter.LoadingFooterState.Loading) {
                    // A failed load-more rolls pageNum back, for example from 4 to 3, so the next
                    // try requests page 4 again.
                    pageNum -= 1;
                    LoadingFooterHelper.setFooterState(AnnouncementActivity.this,
                            recyclerView, LoadingFooter.LoadingFooterState.Normal);
                }
                // Both failure paths end here: the spinner is stopped and the server message shown
                // as a toast.
                refreshLayout.setRefreshing(false);
                ToastHelper.showShortToast(errorInfo);
            }
        });
    }

    @Override
    protected void onRequestServerFailed() {
        onRefresh();
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            // Scrolls are ignored while the footer shows Loading or a refresh runs, and once
            // TheEnd marks the last page.
            if (state == LoadingFooter.LoadingFooterState.Loading ||
                    refreshLayout.isRefreshing()) return;

            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            }
            // Offline, pageNum is not raised; the footer shows NetWorkError with
            // retryClickListener, which raises it itself when it loads.
            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setFooterStateWithRetry(AnnouncementActivity.this, recyclerView,
                        LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                return;
            }
            LoadingFooterHelper.setFooterState(AnnouncementActivity.this, recyclerView,
                    LoadingFooter.LoadingFooterState.Loading);
            // pageNum is raised only if the footer really reports Loading after being set, and
            // then in a posted task rather than inline.
            if (LoadingFooterHelper.getFooterState(recyclerView) ==
                    LoadingFooter.LoadingFooterState.Loading) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pageNum += 1;
                        loadNotices();
                    }
                });
            }
        }
    };
    /**
     * 点击重试监听
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Loading is shown at once; offline, the footer falls back to NetWorkError after 1000
            // ms with this same listener, so the user can tap again.
            LoadingFooterHelper.setFooterState(AnnouncementActivity.this,
                    recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setFooterStateWithRetry(AnnouncementActivity.this,
                                recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryClickListener);
                    }
                }, 1000);
                return;
            }
            // Unlike onLoadMore the request is not posted; pageNum is raised here because the
            // offline attempt that showed this retry never raised it.
            pageNum += 1;
            loadNotices();
        }

    };

    @Override
    protected void onDestroy() {
        // Both receivers are created in initData; the null checks cover a destroy before they
        // exist.
        super.onDestroy();
        if (noticeListReceiver != null)
            unregisterReceiver(noticeListReceiver);
        if (classNoticeReceiver != null)
            unregisterReceiver(classNoticeReceiver);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tvRight) {
            showClassPicker();
        }
    }

    private void showClassPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择发布的班级");
        builder.setIcon(R.drawable.ic_launcher_app);

        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < headTeachers.size(); i++) {
            // Labels join grade and class names with no separator, in headTeachers order, so which
            // indexes the same list.
            String headTeacher = headTeachers.get(i).gradeName + headTeachers.get(i).className;
            items.add(headTeacher);
        }

        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HeadTeacherData teacher = headTeachers.get(which);
                Intent intent = new Intent(AnnouncementActivity.this, ClassPlaqueEditClassNoticeActivity.class);
                intent.putExtra("classId", teacher.classId);
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * 通知公告列表 刷新或标记已读 广播接收器
     */
    class NoticeListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type extra counts as 1, a full refresh; type 0 marks a notice read, and
            // other values do nothing.
            int type = intent.getIntExtra("type", 1);
            switch (type) {
                case 1:
                    onRefresh();
                    break;
                case 0:
                    String noticeId = intent.getStringExtra("noticeId");
                    int size = notices.size();
                    // Every notice with a matching id gets readFlag "1" and its row redrawn; the
                    // loop does not stop at the first match.
                    for (int i = 0; i < size; i++) {
                        if (notices.get(i).noticeId.equals(noticeId)) {
                            notices.get(i).readFlag = "1";
                            adapter.notifyItemChanged(i);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * 班牌通知公告 删除或者更新 公告
     */

    class ClassNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type defaults to 0, which matches no case; 10 removes one notice and 11
            // refreshes the list.
            int type = intent.getIntExtra("type", 0);
            switch (type) {
                case 10:
                    String noticeId = intent.getStringExtra("noticeId");
                    for (int i = 0; i < notices.size(); i++) {
                        // Entries without an id are skipped before the comparison.
                        if (TextUtils.isEmpty(notices.get(i).noticeId)) {
                            continue;
                        }
                        if (notices.get(i).noticeId.equals(noticeId)) {
                            // Only the first match is removed and the loop breaks at once, so
                            // index i is not reused after the list has shifted.
                            notices.remove(notices.get(i));
                            adapter.notifyItemRangeRemoved(i, 1);

                            break;
                        }
                    }
                    break;
                case 11:
                    onRefresh();
                    break;
            }
        }
    }
}
