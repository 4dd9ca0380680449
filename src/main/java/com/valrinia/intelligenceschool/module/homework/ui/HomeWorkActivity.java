/*
 * Shows a paged, pull-to-refresh list of homework items, fetched ten at a time from HomeWorkApi,
 * with a loading footer for further pages. initData wires up the RecyclerView and calls onRefresh
 * at once; onRefresh resets page to 1, while scrolling to the bottom or tapping retry raises page
 * by one. loadHomeWorks then fills the shared homeWorks list that the adapter displays. Each reply
 * is checked against the page it was requested for, so a reply that arrives after page has moved
 * on is dropped. A receiver registered in initView and unregistered in onDestroy lets other
 * screens ask for a reload or patch single items in place.
 */
package com.valrinia.intelligenceschool.module.homework.ui;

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
import com.valrinia.intelligenceschool.entity.HomeWork;
import com.valrinia.intelligenceschool.entity.HomeWorkListResponse;
import com.valrinia.intelligenceschool.module.homework.adapter.HomeWorkAdapter;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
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

public class HomeWorkActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, HomeWorkAdapter.OnItemClickListener{
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HomeWorkAdapter adapter;
    private List<HomeWork> homeWorks = new ArrayList<>();
    /**
     * Number of the most recently requested page: onRefresh resets it to 1, load-more and retry
     * raise it by one, and a failed load-more lowers it back.
     */
    private int page = 1;
    private HomeWorkListUpdateReceiver updateReceiver;
    private int lastPageSize;

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_homeworklist_update");
        updateReceiver = new HomeWorkListUpdateReceiver();
        // Only broadcasts from senders holding the named permission are delivered, and the null
        // handler makes onReceive run on the main thread, where it changes homeWorks and the
        // adapter directly.
        registerReceiver(updateReceiver,filter, "com.eleeda.define.permission.broadcast.receiver",null);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.homework_notice);
        setupEditButton();
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The same homeWorks list is handed to the adapter, and onItemClick and the receiver index
        // into it by adapter position, so every change to it below is followed by a notify call.
        adapter = new HomeWorkAdapter(this,homeWorks);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(new WrapperAdapter(adapter));
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
        // The first load starts as soon as the screen is set up.
        onRefresh();
    }

    private void setupEditButton() {
        // The edit button stays hidden unless the logged-in user's userType is 300; when shown, it
        // opens EditHomeWorkActivity in publish mode.
        if(UserSession.getInstance().getLoginUser().userType == 300){
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setImageResource(R.drawable.friendnews_edit);
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeWorkActivity.this, EditHomeWorkActivity.class);
                    intent.putExtra("type_homework", EditHomeWorkActivity.TYPE_PUBLISH);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homework;
    }

    @Override
    public void onItemClick(View view, int position) {
        //查看作业详情
        Intent intent = new Intent();
        // position indexes homeWorks directly, which lines up with the rows because the adapter
        // was built on this list.
        intent.putExtra("id",homeWorks.get(position).id);
        intent.putExtra("readFlag",homeWorks.get(position).readFlag);
        intent.setClass(this, HomeWorkDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        //网络请求
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                // Resetting page also makes any load-more still in flight stale: for example, a
                // page 3 reply arriving now is ignored, since requestPage 3 != 1.
                page = 1;
                adapter.notifyDataSetChanged();
                loadHomeWorks();
            }
        });
    }

    private void loadHomeWorks() {
        // Nothing is requested until the session is initialized.
        if(UserSession.getInstance().isInitialized()){
            // Captured so that both callbacks can tell whether page has changed since this request
            // was sent.
            final int requestPage = page;
            new HomeWorkApi().getHomeWorkList(page+"", "10", new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    if(requestPage != page){
                        return;
                    }
                    HomeWorkListResponse homeWorkListResponse = (HomeWorkListResponse) response;
                    if(homeWorkListResponse.data != null){
                        //录入数据
                        List<HomeWork> result = homeWorkListResponse.data;
                        // A refresh in progress means this is page 1 and replaces the list;
                        // otherwise the rows are appended as the next page.
                        if(refreshLayout.isRefreshing()){
                            // When a refresh returns no rows, the existing list is left as it is
                            // and only the error layout changes.
                            if(result!=null && result.size()>0){
                                homeWorks.clear();
                                homeWorks.addAll(result);
                                lastPageSize = result.size();
                                //允许刷新的时候又加载的话清除底部
                                if(LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd
                                        || LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading){
                                    LoadingFooterHelper.setState(HomeWorkActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                                }
                                errorLayout.setErrorType(4);
                            }else{
                                errorLayout.setErrorType(3);
                            }
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        }else{
                            homeWorks.addAll(result);
                            adapter.setHomeWorks(homeWorks);
                            //有可能从不是LOADING-->NORMAL转成加载数据
                            if(LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && result.size() == 10){
                                LoadingFooterHelper.setState(HomeWorkActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                            } else if(LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading && result.size() < 10){
                                LoadingFooterHelper.setState(HomeWorkActivity.this, recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                            }
                        }
                    }
                }

                @Override
                public void onError(Integer errorCode, String desc) {
                    if(requestPage != page){
                        return;
                    }
                    //服务器请求失败，显示错误信息界面
                    if(refreshLayout.isRefreshing()){
                        if(homeWorks.size() == 0){
                            errorLayout.setErrorType(1);
                        }
                    }else if(LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading){
                        // The failed page is given back, so the next load-more asks for the same
                        // page number again.
                        page = page - 1;
                        LoadingFooterHelper.setState(HomeWorkActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Normal);
                    }
                    // Reached on both branches, so the spinner stops after any error that is not
                    // stale, and the server's message is shown as a toast.
                    refreshLayout.setRefreshing(false);
                    ToastHelper.showShortToast(desc);
                }
            });
        }
    }

    public class HomeWorkListUpdateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type_receive defaults to 1, a full reload.
            int type = intent.getIntExtra("type_receive",1);
            switch (type){
                //刷新整个列表
                case 1:
                    onRefresh();
                    break;
                //更新查看状态
                case 2:
                    String id = intent.getStringExtra("id");
                    // Every item whose id matches is marked read and redrawn in place, without a
                    // new request.
                    for(int i=0; i<homeWorks.size(); i++){
                        if(homeWorks.get(i).id.equals(id)){
                            homeWorks.get(i).readFlag = "1";
                            adapter.notifyItemChanged(i);
                        }
                    }
                    break;
                //更新检查状态
                case 3:
                    String id1 = intent.getStringExtra("id");
                    for(int i=0; i<homeWorks.size(); i++){
                        if(homeWorks.get(i).id.equals(id1)){
                            homeWorks.get(i).checkFlag = "1";
                            adapter.notifyItemChanged(i);
                        }
                    }
                    break;
                //删除作业
                case 4:
                    // While only the first page is loaded, a full reload is cheap. With several
                    // pages loaded, the item is removed locally instead, so the rows already
                    // fetched stay on screen.
                    if(page == 1){
                        onRefresh();
                    }else{
                        String id2 = intent.getStringExtra("id");
                        for(int i=0; i<homeWorks.size(); i++){
                            if(homeWorks.get(i).id.equals(id2)){
                                homeWorks.remove(homeWorks.get(i));
                                adapter.notifyItemRangeRemoved(i,1);
                                // Only the first match is removed, and the loop stops there
                                // because the removal shifts later indices.
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    //初始化滚动监听
    private OnLoadMoreListener scrollListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            //如果是Loading或者正在刷新,就放弃滑动
            if(state != LoadingFooter.LoadingFooterState.Loading && !refreshLayout.isRefreshing()){
                if(state == LoadingFooter.LoadingFooterState.TheEnd){
                    return;
                }
                //未检测到网络
                if(!NetworkUtils.isNetworkConnected()){
                    // Without a network, the footer shows an error whose tap handler is
                    // retryListener, and page is left unchanged.
                    LoadingFooterHelper.setState(HomeWorkActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    return;
                }
                //滑动到底部开始加载loading_more
                LoadingFooterHelper.setState(HomeWorkActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);
                // The state is read back after it is set, and the next page is requested only if
                // the footer really is Loading.
                if (LoadingFooterHelper.getState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                    //网络请求
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // page is raised inside the posted task, just before loadHomeWorks
                            // reads it for the request and for requestPage.
                            page = page+1;
                            loadHomeWorks();
                        }
                    });
                }
            }
        }
    };

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The footer shows Loading at once. If the network is still down, it switches back to
            // NetWorkError after 1000 ms with the same listener, so the user can tap again.
            LoadingFooterHelper.setState(HomeWorkActivity.this, recyclerView, LoadingFooter.LoadingFooterState.Loading);
            //此处认为一直处于无网络状态
            if(!NetworkUtils.isNetworkConnected()){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setState(HomeWorkActivity.this, recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    }
                },1000);
            }else{
                page = page +1;
                loadHomeWorks();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onRequestServerFailed() {
        // The base-class hook for a failed server request is answered with a full refresh from
        // page 1.
        onRefresh();
    }
}
