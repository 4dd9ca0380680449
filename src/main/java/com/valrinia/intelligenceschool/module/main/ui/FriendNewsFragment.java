/*
 * Shows a paged feed of friend news in a RecyclerView with pull-to-refresh and
 * scroll-to-load-more, and acts as the view that FriendNewsPresenter reports back to. A refresh
 * resets page to 1 and requests with type 99, which replaces the list; each load-more increments
 * page and requests with type 100, which appends; a page size of 10 decides whether the footer
 * ends in TheEnd. A comment box opens above the soft keyboard for a news item or a reply, and a
 * global layout listener measures the keyboard and scrolls the chosen item into place. UserSession
 * login state decides between loading and a login prompt, and a local broadcast triggers a
 * refresh.
 */
package com.valrinia.intelligenceschool.module.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.friendnews.CommentConfig;
import com.valrinia.intelligenceschool.entity.friendnews.CommentItem;
import com.valrinia.intelligenceschool.entity.friendnews.FavortItem;
import com.valrinia.intelligenceschool.entity.friendnews.FriendNewsItem;
import com.valrinia.intelligenceschool.mvp.contract.friendnews.FriendNewsContract.FriendNewsView;
import com.valrinia.intelligenceschool.module.friendnews.adapter.FriendNewsAdapter;
import com.valrinia.intelligenceschool.module.friendnews.presenter.FriendNewsPresenter;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.DensityUtil;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.friendnews.CommentListView;
import com.valrinia.intelligenceschool.widget.friendnews.KeyboardHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.footer.LoadingFooterHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.listener.OnLoadMoreListener;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;
import com.valrinia.intelligenceschool.widget.recyclerview.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays three roles: refresh listener for the swipe layout, click handler for the send button and
 * the login prompt, and the FriendNewsView whose callbacks the presenter invokes after each
 * request.
 */
public class FriendNewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, FriendNewsView {
    private LinearLayout commentLayout;
    private EditText commentEdit;
    private Button sendButton;
    private SwipeRefreshLayout refreshLayout;
    private FriendNewsAdapter newsAdapter;
    private EmptyLayout emptyLayout;
    private TextView loginStatusView;

    private RecyclerView recyclerView;
    /**
     * This same list object is handed to FriendNewsAdapter in initData, so every add, remove or
     * clear here is followed by a notify call to redraw the rows.
     */
    private List<FriendNewsItem> newsList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private FriendNewsPresenter presenter;
    /**
     * Current 1-based page: reset to 1 on refresh, incremented before each load-more request, and
     * decremented when a load-more fails so the next retry asks for the same page again.
     */
    private int page=1;
    private NewsRefreshReceiver refreshReceiver;
    LocalBroadcastManager broadcastManager;

    @Override
    protected void initViews(View view) {
        emptyLayout = findView(R.id.errorLayout);
        refreshLayout = findView(R.id.refreshLayout);
        recyclerView = findView(R.id.recyclerView);
        commentLayout=findView(R.id.llCommentLayout);
        commentEdit = findView(R.id.etCommentContent);
        sendButton=findView(R.id.btnSend);
        loginStatusView=findView(R.id.tvLoginStatus);
    }

    /**
     * Order matters here: the adapter and listeners must exist before onRefresh, whose posted task
     * touches refreshLayout and newsAdapter once initData has returned.
     */
    @Override
    protected void initData() {
        refreshLayout.setColorSchemeResources(
                R.color.swiperefresh_color1,
                R.color.swiperefresh_color2,
                R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        registerNewsReceiver();
        layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        presenter=new FriendNewsPresenter(this);
        //初始化适配器,并传入数据源
        newsAdapter=new FriendNewsAdapter(getActivity(),newsList);
        // The presenter is the adapter's listener, so item actions go to it, and its results come
        // back through the FriendNewsView callbacks below.
        newsAdapter.setListener(presenter);
        //在此处用WrapperAdapter来包装一下newsAdapter
        RecyclerView.Adapter mWrapperAdapter = new WrapperAdapter(newsAdapter);
        recyclerView.setAdapter(mWrapperAdapter);
        //设置recyclerView监听事件
        recyclerView.addOnScrollListener(loadMoreListener);
        //取消recyclerView的局部刷新闪烁状态
        recyclerView.getItemAnimator().setChangeDuration(0);
        sendButton.setOnClickListener(this);
        loginStatusView.setOnClickListener(this);
        // While the comment box is open, a touch on the list only closes it and is consumed, so
        // that tap neither scrolls nor reaches an item.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(commentLayout.getVisibility()==View.VISIBLE){
                    showCommentBox(View.GONE,null);
                    return true;
                }
                return false;
            }
        });
        //监听键盘的输入变化
        listenKeyboardLayout();
        refreshLayout.setOnRefreshListener(this);
        //初始化数据加载
        onRefresh();

        //空界面的点击事件
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emptyLayout.getErrorState() == 1)
                {
                    emptyLayout.setErrorType(2);
                    retryRefresh();
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.friend_news_fragment;
    }

    private RelativeLayout bodyLayout; //body布局

    /**
     * 监听键盘的显示与隐藏
     */
    private void listenKeyboardLayout(){
        // Keyboard height is screen height minus visible height; e.g. screen 1920, status bar 60
        // and a visible frame from 60 to 1100 give 1920 - 1040 = 880, while a closed keyboard
        // (bottom 1920) gives 60.
        bodyLayout=findView(R.id.friendNews_body);
        bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r=new Rect();
                        bodyLayout.getWindowVisibleDisplayFrame(r);//获得屏幕可视区域
                        int statusBarHeight=getStatusBarHeight(); //状态栏高度
                        int screenHeight= (int) DensityUtil.getScreenHeight();
                        // Forcing the top to the status bar height measures the visible height the
                        // same way whether or not the status bar is drawn over.
                        if(r.top !=statusBarHeight){
                            //在这兼容全透明状态栏
                            r.top=statusBarHeight;
                        }
                        int keyboardHeight=screenHeight-(r.bottom -r.top);//软键盘高度
                        // Layout passes that leave the height unchanged return here, so closing
                        // and scrolling happen only when the keyboard height actually changes.
                        if(keyboardHeight==FriendNewsFragment.this.keyboardHeight){
                            return;
                        }
                        FriendNewsFragment.this.keyboardHeight =keyboardHeight;
                        FriendNewsFragment.this.screenHeight=screenHeight;
                        // Only the stored screenHeight used by calcScrollOffset is reduced on
                        // older platforms; the keyboard height above was already computed from the
                        // full value.
                        if(Build.VERSION.SDK_INT<19)
                            FriendNewsFragment.this.screenHeight-=statusBarHeight;
                        commentLayoutHeight=commentLayout.getHeight();
                        // A gap under 150 px counts as a closed keyboard, e.g. the 60 px status
                        // bar case above, and closing it also hides the comment box.
                        if(keyboardHeight<150){//说明键盘关闭
                            showCommentBox(View.GONE,null);
                            return;
                        }
                        // 偏移列表
                        if(layoutManager!=null && commentConfig!=null){
                            // Scrolls the selected news row, at adapter position circlePosition +
                            // 1, to the offset from calcScrollOffset, using heights just measured
                            // in this pass and in showCommentBox.
                            layoutManager.scrollToPositionWithOffset(commentConfig.circlePosition+1,calcScrollOffset(commentConfig));
                        }
                    }
                }
        );
    }

    /**
     * Set on every showCommentBox call; a close through a touch or the keyboard stores null here,
     * which disables the scroll in the layout listener.
     */
    private CommentConfig commentConfig;
    private int screenHeight; //屏幕高度
    private int keyboardHeight;//软键盘高度
    private int commentLayoutHeight;//评论框高度
    /**
     * Height of the selected news row, kept from the last measurement when that row is not on
     * screen.
     */
    private int replyItemHeight;//回复布局的高度
    private int replyScrollOffset;//回复评论或者点击评论时应滚动的距离


    /**
     * 展示评论布局
     */
    @Override
    public void showCommentBox(int visibility,CommentConfig config){
        commentConfig=config;
        commentLayout.setVisibility(visibility);
        measureCommentItem(config);
        //传入为打开评论框动作
        if(View.VISIBLE==visibility){
            //隐藏工具栏
            ((MainActivity)getActivity()).hideBottomBar();
            //获取光标焦点
            commentEdit.requestFocus();
            // The hint is only set for a reply; for a plain comment it is left as it was.
            if(config.replyUser!=null)
                commentEdit.setHint("回复"+config.replyUser.realName+":");
            // 10ms后弹出软键盘
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardHelper.showKeyboard(commentEdit.getContext(),commentEdit);
                }
            }, 10);
        }
        //传入为关闭评论框动作
        else if(View.GONE==visibility){
            //显示工具栏
            ((MainActivity)getActivity()).showBottomBar();
            //隐藏软键盘
            KeyboardHelper.hideKeyboard(commentEdit.getContext(),commentEdit);
        }
    }

    /**
     * 测量评论Item回复View的高度
     */
    private void measureCommentItem(CommentConfig config){
        if(config==null)
            return;
        int firstPosition =layoutManager.findFirstVisibleItemPosition();
        //只能返回当前可见区域（列表可滚动）的子项
        View selectCirclView = layoutManager.getChildAt(config.circlePosition + 1 - firstPosition);

        if(selectCirclView!=null){
            replyItemHeight =selectCirclView.getHeight();
        }
        if(config.commentType== CommentConfig.Type.REPLY){
            //回复评论的情况
            CommentListView commentLv=(CommentListView)selectCirclView.findViewById(R.id.commentList);
            if(commentLv!=null){
                //找到要回复的评论view,计算出该view距离所属动态底部的距离
                View selectCommentItem=commentLv.getChildAt(config.commentPosition);
                if(selectCommentItem!=null){
                    //选择的commentItem距选择的CircleItem底部的距离
                    replyScrollOffset=0;
                    // Walks up from the comment view to the news row, adding at each level the gap
                    // between the child's bottom and its parent's height; e.g. bottom 200 in a
                    // 300-high list adds 100, then list bottom 500 in a 600-high row adds 100, 200
                    // in all.
                    View parentView = selectCommentItem;
                    do{
                        int subItemBottom = parentView.getBottom();
                        parentView = (View) parentView.getParent();
                        if(parentView!=null){
                            replyScrollOffset+=(parentView.getHeight()-subItemBottom);
                        }
                    }while (parentView!=null && parentView!=selectCirclView);
                    // The compound assignment narrows the double back to int: from 200 with a 40
                    // px comment, 200 - 140.0 gives 60; with 41 px, 200 - 143.5 = 56.5 becomes 56.
                    replyScrollOffset-=selectCommentItem.getHeight()*3.5;
                }
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // Reads the platform's status_bar_height dimension; if the resource is not found the
        // height is taken as 0.
        int result = 0;
        int resourceId =
                getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 计算偏移量
     */
    private int calcScrollOffset(CommentConfig commentConfig){
        if(commentConfig==null)
            return 0;
        int y_offset = -replyItemHeight + screenHeight - keyboardHeight + commentLayoutHeight;
        if(commentConfig.commentType== CommentConfig.Type.REPLY){
            y_offset+=replyScrollOffset;
        }
        return y_offset;
    }

    /**
     * 加载数据完毕，更新数据
     */
    @Override
    public void onNewsListLoaded(int requestType,List<FriendNewsItem> data){
        if (UserSession.getInstance().isInitialized())//若用户一登陆过就隐藏
        {
            loginStatusView.setVisibility(View.GONE);
        }
        // 未登录
        else
        {
            loginStatusView.setText("尚未登录，请先去登录");
            loginStatusView.setOnClickListener(this);
            loginStatusView.setVisibility(View.VISIBLE);
            newsList.clear();
            newsAdapter.notifyDataSetChanged();
        }
        // On page 1 an empty result reuses the login prompt view for the no-news text and removes
        // its click listener, so tapping it no longer opens login.
        if(page==1) {
            // 如果数据为空提示显示
            if (data.size() == 0) {
                newsList.clear();
                newsAdapter.notifyDataSetChanged();
                loginStatusView.setText(R.string.no_friend_news);
                loginStatusView.setOnClickListener(null);
                loginStatusView.setVisibility(View.VISIBLE);
            } else {
                loginStatusView.setVisibility(View.GONE);
            }
        }else{
            loginStatusView.setVisibility(View.GONE);
        }
        //如果是下拉刷新产生的请求，先清空列表然后插入数据
        if (refreshLayout.isRefreshing()&&requestType==99) {
            //刷新成功
            if(data!=null&&data.size()>0){
                newsList.clear();
                newsList.addAll(data);
                if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.TheEnd) {
                    LoadingFooterHelper.setFooterState(getActivity(),recyclerView,LoadingFooter.LoadingFooterState.Normal);
                }
            }

            // A short first page means there is no more: e.g. 7 items set the footer to TheEnd and
            // scroll to the top, while 10 keep it ready for paging.
            if(data.size()<10){
                //若刷新第一页就小于10条就不用加载footer
                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.TheEnd);
                if(page==1){
                    recyclerView.scrollToPosition(0);
                }
            }
            // Both the refresh success path here and the refresh error path leave the empty layout
            // in state 4.
            emptyLayout.setErrorType(4);
            newsAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
        //若是通过滚动到底部方式触发
        else if(requestType==100){
            newsList.addAll(data);
            newsAdapter.setItems(newsList);
            //如果刚好为满一页数据
            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading
                    && data.size() == 10) {
                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Normal);
            }
            //若不够一页
            else if(LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading
                    && data.size() <10){
                LoadingFooterHelper.setFooterState(getActivity(),recyclerView,LoadingFooter.LoadingFooterState.TheEnd);
            }
        }
    }

    /**
     * 获取数据失败
     */
    @Override
    public void onRequestError(int message_code,String msg,int requestType) {
        if (requestType == 6) {
            // 如果是刷新状态,关闭刷新状态
            if (refreshLayout.isRefreshing()) {
                emptyLayout.setErrorType(4);
                newsAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
            // A failed load-more (also type 6) gives its page back and offers a retry footer.
            else if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                page--;
                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
            }
            // After a type 6 failure the login prompt shows only when the user is signed out.
            if (UserSession.getInstance().isInitialized())//若用户一登陆过就隐藏
            {
                loginStatusView.setVisibility(View.GONE);
            }
            // 未登录
            else
            {
                loginStatusView.setVisibility(View.VISIBLE);
            }
        }
        if (message_code == 1001) {
            loginStatusView.setVisibility(View.VISIBLE);
            newsList.clear();
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除成功回掉，然后删除对应列表的item并刷新
     */
    @Override
    public void onNewsDeleted(int newsPosition, String newsId) {
        FriendNewsItem item=newsList.remove(newsPosition);
        if(item!=null)
            ToastHelper.showShortToast(R.string.delete_success);
        else
            ToastHelper.showShortToast(R.string.delete_failed);
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * RecyclerView滚动监听器
     */
    private OnLoadMoreListener loadMoreListener=new OnLoadMoreListener(){
        @Override
        public void onLoadMore(RecyclerView recyclerView, LoadingFooter.LoadingFooterState state) {
            if (state == LoadingFooter.LoadingFooterState.Loading||refreshLayout.isRefreshing()) {
                return;
            }
            if (state == LoadingFooter.LoadingFooterState.TheEnd) {
                return;
            }
            // 判断是否有网络
            if (!NetworkUtils.isNetworkConnected()) {
                LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                return;
            }
            // 为下次加载数据设置状态信息
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            if (LoadingFooterHelper.getFooterState(recyclerView) == LoadingFooter.LoadingFooterState.Loading) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // page is incremented inside the posted task, just before the type 100
                        // request, so onNewsListLoaded treats the result as an append.
                        page++;
                        presenter.loadFriendNews("" + page, "10", 100);
                    }
                });
            }
        }
    };

    /**
     * 滑动加载失败后的监听
     */
    private View.OnClickListener retryListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //设置底部状态栏为加载中状态
            LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.Loading);
            // 判断如果没有网络,出现提示信息
            if (!NetworkUtils.isNetworkConnected()) {
                // Offline, the Loading footer stays for one second before returning to the error
                // state, and page is left unchanged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFooterHelper.setFooterState(getActivity(), recyclerView, LoadingFooter.LoadingFooterState.NetWorkError, retryListener);
                    }
                }, 1000);
                return;
            }
            // The retry advances page and requests it with the load-more type 100.
            page++;
            presenter.loadFriendNews("" + page, "10", 100);

        }
    };

    @Override
    public void onUnlikeSuccess(String newsItemId,int newsItemPosition) {
        FriendNewsItem item = newsList.get(newsItemPosition);
        item.setLikeFlag("0");//(未点赞样式)
        item.setLikeCount(""+(Integer.parseInt(item.getLikeCount())-1));//点赞数-1
        List<FavortItem> favorters = item.getFavorters();
        if (favorters == null) {//为空情况
            favorters = new ArrayList<>();
        }
        FavortItem removeItem = null;
        //移除点赞列表中自己
        String userId = UserSession.getInstance().getLoginUser().userId;
        // Removes the first favorter whose id matches the logged-in user; with no match removeItem
        // stays null and the list is left as it was.
        for (FavortItem user : favorters) {
            if (user.getId().equals(userId)) {
                removeItem = user;
                break;
            }
        }
        favorters.remove(removeItem);
        item.setRequestConnect(false);
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLikeSuccess(String newsItemId,int newsItemPosition) {
        FriendNewsItem item = newsList.get(newsItemPosition);
        item.setLikeFlag("1");
        item.setLikeCount(""+(Integer.parseInt(item.getLikeCount())+1));//点赞数+1
        List<FavortItem> favorters = item.getFavorters();
        if (favorters == null) {
            favorters = new ArrayList<>();
        }
        //添加自己到点赞列表
        FavortItem favortItem = new FavortItem();
        favortItem.setId(UserSession.getInstance().getLoginUser().userId);
        favortItem.setUser(UserSession.getInstance().getLoginUser());
        favorters.add(favortItem);
        item.setFavorters(favorters);
        item.setRequestConnect(false);
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentAdded(int newsItemPosition, CommentItem newComment) {
        if(newComment!=null){
            newsList.get(newsItemPosition).getComments().add(newComment);
            newsAdapter.notifyItemChanged(newsItemPosition +1);
        }
        commentEdit.setText("");
    }

    @Override
    public void onCommentDeleted(int circleItemPosition, String commentItemId) {
        List<CommentItem> commentItemList = newsList.get(circleItemPosition).getComments();
        for (int i = 0; i < commentItemList.size(); i++) {
            if (commentItemId.equals(commentItemList.get(i).getId())){
                commentItemList.remove(i);
                newsAdapter.notifyItemChanged(circleItemPosition+1);
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                page=1;
                newsAdapter.notifyDataSetChanged();
                loadNews();
            }
        });
    }

    /**
     * Signed in, requests the current page with size 10 and type 99; signed out, no request is
     * made, so the spinner is stopped and the prompt shown here instead of in a callback.
     */
    public void loadNews(){
        //判断是否已经登录
        if(UserSession.getInstance().isInitialized()) {
            //获取数据
            presenter.loadFriendNews(""+page,"10",99);
        }else {
            loginStatusView.setText("尚未登录，请先去登录");
            loginStatusView.setOnClickListener(this);
            loginStatusView.setVisibility(View.VISIBLE);
            newsList.clear();
            newsAdapter.notifyDataSetChanged();
            //关闭刷新状态
            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
            //关闭空内容
            emptyLayout.setErrorType(4);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvLoginStatus:
                Intent intent=new Intent(getActivity(),LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.btnSend:
                sendComment();
                break;
        }
    }

    /**
     * 评论
     */
    private void sendComment(){
        EditText editText = commentEdit;
        String contentStr = editText.getText().toString();
        //判空
        if(TextUtils.isEmpty(contentStr)){
            //提示不能为空
            ToastHelper.showShortToast(R.string.comment_content_not_empty);
            return;
        }
        String newsItemId = newsList.get(commentConfig.circlePosition).getId();
        presenter.sendComment(newsItemId,contentStr,commentConfig);
        // Closing with the current config keeps commentConfig set instead of clearing it.
        showCommentBox(View.GONE,commentConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(broadcastManager!=null&&refreshReceiver!=null){
            broadcastManager.unregisterReceiver(refreshReceiver);
        }
    }

    private void retryRefresh(){
        onRefresh();
    }

    /**
     * Registers for the single action "action_friendnewsList_update" through the activity's
     * LocalBroadcastManager.
     */
    private void registerNewsReceiver() {
        //要使用LocalBroadcastManager必须自己实例化
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();

        //动态列表更新
        intentFilter.addAction("action_friendnewsList_update");
        refreshReceiver = new NewsRefreshReceiver();
        broadcastManager.registerReceiver(refreshReceiver, intentFilter);
    }

    //动态列表更新更新
    class NewsRefreshReceiver extends BroadcastReceiver {

        /**
         * Any local broadcast with that action starts the same flow as a pull-to-refresh,
         * reloading page 1.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //调用下拉刷新
            onRefresh();
        }
    }
}
