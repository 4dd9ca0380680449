/*
 * Screen that lists absence requests with pull-to-refresh and paged loading of ten records per
 * request. initData picks the request path from the logged-in user's type (200 or 300). It then
 * wraps an AbsenceListAdapter over the shared absences list in a WrapperAdapter, starts the first
 * refresh and registers a broadcast receiver. A refresh sets page back to 1 and replaces the list,
 * while scrolling to the end raises page and appends. Each response is checked against the page it
 * was requested for. The receiver either reloads everything or changes one record's status, and it
 * is unregistered in onDestroy.
 */
package com.valrinia.intelligenceschool.module.absence.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.AbsenceData;
import com.valrinia.intelligenceschool.entity.AbsenceListResponse;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.module.absence.adapter.AbsenceListAdapter;
import com.valrinia.intelligenceschool.module.absence.request.AbsenceApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;

import java.util.ArrayList;
import java.util.List;

public class AbsenceActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AbsenceListAdapter.AbsenceItemClickListener{

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AbsenceListAdapter adapter;
    /**
     * Stays null when the user type is neither 200 nor 300.
     */
    private String apiPath;
    private AbsenceChangeReceiver receiver;

    /**
     * The same list object is handed to the adapter, so clear and addAll in onSuccess change what
     * the adapter shows; a notify call still has to follow.
     */
    private List<AbsenceData> absences = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_absence;
    }

    //初始化视图
    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    //初始化数据
    @Override
    protected void initData() {
        // Default title; the next check switches it to the approval title for user type 300.
        tvCenter.setText(R.string.absence_list);
        //切换角色时进行
        LoginUser user = UserSession.getInstance().getLoginUser();
        if(user != null ){
            if(user.userType == 300){
                tvCenter.setText(R.string.my_approval_list);
            }
        }

        if(200 == UserSession.getInstance().getLoginUser().userType){
            //家长
            apiPath = "/schoolAbsenceNote/myApply";
        }else if(300 == UserSession.getInstance().getLoginUser().userType){
            //老师
            apiPath = "/schoolAbsenceNote/myApproval";
        }

        // The text button opens EditAbsenceActivity through onClick; updateRightButton then hides
        // it for type 300 users.
        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.absence);
        tvRight.setOnClickListener(this);

        updateRightButton();

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AbsenceListAdapter(this, absences);
        adapter.setListener(this);
        // The footer states read and written through LoadingFooterHelper belong to this
        // RecyclerView, whose adapter is the WrapperAdapter around the list adapter.
        recyclerView.setAdapter(new WrapperAdapter(adapter));
        recyclerView.addOnScrollListener(loadMoreListener);
        refreshLayout.setOnRefreshListener(this);
        // The first load is queued before the receiver is registered, so broadcasts only matter
        // after setup.
        onRefresh();
        receiver = new AbsenceChangeReceiver();
        IntentFilter filter = new IntentFilter("action_absence_list_data_change");
        // Only senders holding the named permission can reach this receiver; onDestroy unregisters
        // it.
        registerReceiver(receiver, filter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    private void updateRightButton(){
        LoginUser user = UserSession.getInstance().getLoginUser();
        if(user != null ){
            if(user.userType == 200){
                //切换了家长角色
                tvRight.setVisibility(View.VISIBLE);
            }else if(user.userType == 300){
                //如果是老师自动隐藏创建请假的按钮
                tvRight.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Page numbers start at 1. Load-more and retry add one before requesting, and a failed
     * load-more subtracts one.
     */
    private int page = 1;
    private void loadAbsences(){
        if(!UserSession.getInstance().isInitialized()) return;

        AbsenceApi api = new AbsenceApi();
        // The page is captured when the request is sent. If a refresh sets page back to 1 while
        // page 3 is still loading, the reply for page 3 sees 3 != 1, is dropped, and the footer
        // returns to Normal.
        final int requestPage = page;
        api.getAbsenceList(apiPath, page+"", "10", new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (requestPage != page) {
                    LoadingFooterHelper.setFooterState(AbsenceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    return;
                }
                AbsenceListResponse r = (AbsenceListResponse) obj;
                if (r.data == null) return;
                List<AbsenceData> list = r.data;

                // A refresh in progress means this reply is page 1. A non-empty result replaces
                // the list and turns a TheEnd footer back to Normal so loading can continue; an
                // empty result keeps the current list and sets error type 3.
                if (refreshLayout.isRefreshing()) {
                    if (list != null && list.size() > 0) {
                        absences.clear();
                        absences.addAll(list);
                        if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                            LoadingFooterHelper.setFooterState(AbsenceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                        }
                        errorLayout.setErrorType(4);
                    }else{
                        errorLayout.setErrorType(3);
                    }
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                } else{
                    // setAbsences receives the same list reference, so here it only triggers a
                    // full redraw.
                    absences.addAll(list);
                    //更新数据
                    adapter.setAbsences(absences);
                    // The page size sent is "10". A full page of 10 leaves more to fetch (Normal),
                    // and a shorter one, such as 7, sets TheEnd, which makes later load-more calls
                    // return early.
                    if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading
                            && list.size() == 10) {
                        LoadingFooterHelper.setFooterState(AbsenceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    } else if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading
                            && list.size() < 10) {
                        LoadingFooterHelper.setFooterState(AbsenceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                    }
                }
            }

            @Override
            public void onError(Integer code, String message) {
                if (requestPage != page) {
                    LoadingFooterHelper.setFooterState(AbsenceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    return;
                }
                // Error type 1 is shown only when a refresh fails while the list is empty.
                if (refreshLayout.isRefreshing() && absences.size() == 0) {
                    errorLayout.setErrorType(1);
                }
                if (!refreshLayout.isRefreshing()
                        && LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                    // Undoes the page++ of load-more, so a retry asks for the same page again:
                    // page 3 fails, page goes back to 2, and the retry raises it to 3.
                    page--;
                    LoadingFooterHelper.setFooterState(AbsenceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                }
                // Every error that gets this far stops the spinner and shows the server message.
                refreshLayout.setRefreshing(false);
                ToastHelper.showShortToast(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvRight) {
            Intent intent = new Intent(this, EditAbsenceActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The clicked position indexes absences directly; the "id" extra is added only when the
        // record is non-null.
        AbsenceData data = absences.get(position);
        Intent intent = new Intent(this, AbsenceDetailActivity.class);
        if(data!=null){
            intent.putExtra("id", data.id);
        }
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Posted to the current thread's looper, so the spinner, page reset and request run after
        // the caller returns. Setting page to 1 before loadAbsences makes replies to older pages
        // count as stale.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                page = 1;
                adapter.notifyDataSetChanged();
                loadAbsences();
            }
        });
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            // Skips loading while a page is already loading or a refresh is running; TheEnd stops
            // paging until a refresh resets the footer.
            if (state == LoadingFooter.LoadingFooterState.Loading || refreshLayout.isRefreshing()) {
                return;
            }
            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            } else {
                // With no connection, no request is made; the footer shows NetWorkError with
                // retryListener as its action.
                if (!NetworkUtils.isNetworkConnected()) {
                    LoadingFooterHelper.setFooterState(AbsenceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    return;
                } else {
                    LoadingFooterHelper.setFooterState(AbsenceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);
                    // The state is read again after setting it, and only a confirmed Loading
                    // footer queues page++ and the request.
                    if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                page++;
                                loadAbsences();
                            }
                        });
                    }
                }
            }
        }
    };

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The footer shows Loading at once. When offline it goes back to NetWorkError after
            // 1000 ms, so a tap gives brief feedback without sending a request.
            LoadingFooterHelper.setFooterState(AbsenceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (!NetworkUtils.isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setFooterState(AbsenceActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    }
                }, 1000);
            } else {
                // Pairs with the page-- in onError, so the same page is requested again.
                page++;
                loadAbsences();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before initData registered the receiver.
        if(receiver!=null) unregisterReceiver(receiver);
    }

    class AbsenceChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                // A broadcast without update_type defaults to 11 and reloads the whole list.
                int type = intent.getIntExtra("update_type", 11);
                switch (type){
                    case 11:
                        //刷新列表
                        onRefresh();
                        break;
                    case 12:
                        String absenceId = intent.getStringExtra("absenceId");
                        String newStatus = intent.getStringExtra("absenceStatus");

                        //更新某个请假的状态信息
                        for(int i=0; i<absences.size(); i++){
                            // Only the first record whose id matches is changed; notifyItemChanged
                            // rebinds just that row, so the adapter picks the icon for the new
                            // status code.
                            if(absences.get(i).id.equals(absenceId)){
                                absences.get(i).status = newStatus;
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onRequestServerFailed() {
        super.onRequestServerFailed();
        // After the base class handles a failed server request, the list is reloaded from page 1.
        onRefresh();
    }
}
