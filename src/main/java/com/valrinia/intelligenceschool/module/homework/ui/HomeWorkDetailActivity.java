/*
 * Shows one homework's details, loaded from the server by the id passed in the intent, and lets
 * users act on it depending on user type. initData wires the views and the role-specific parts,
 * then onRefresh posts the first load. On success, loadDetail stores detailData and hands it to
 * bindDetail, which fills the text, pictures, check info and attachments. Type 200 users can
 * submit through a confirm dialog and submitHomework; type 300 users get a check-info list, a
 * receiver that reloads on detail-update broadcasts, and a menu to edit or delete. Opening,
 * submitting and deleting are each announced with an action_homeworklist_update broadcast whose
 * type_receive is 2, 3 or 4.
 */
package com.valrinia.intelligenceschool.module.homework.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.entity.HomeWorkDetailData;
import com.valrinia.intelligenceschool.entity.HomeWorkDetailRespone;
import com.valrinia.intelligenceschool.module.homework.adapter.AttachmentAdapter;
import com.valrinia.intelligenceschool.module.homework.adapter.CheckInfoAdapter;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.ActionSheetDialog;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.pictureslayout.PictureItem;
import com.valrinia.intelligenceschool.widget.pictureslayout.TweetPicturesLayout;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业详情
 */

public class HomeWorkDetailActivity extends BaseBackActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private TextView titleView;
    private TextView publisherView;
    private TextView timeView;
    private TextView contentView;
    private TweetPicturesLayout picturesLayout;
    private LinearLayout attachmentLayout;
    private RecyclerView attachmentView;
    private Button commitButton;
    private LinearLayout parentStatusLayout;
    private RecyclerView checkInfoView;




    private String homeWorkId;//作业id
    /**
     * Created only for user type 300 in initData; bindDetail guards its use with the same
     * user-type check, so the two conditions must stay in step.
     */
    private CheckInfoAdapter checkInfoAdapter;
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    /**
     * Created and registered only for user type 300; onDestroy unregisters it only when it is
     * non-null, so other users never touch it.
     */
    private HomeWorkDetailActivity.HomeWorkRefreshReceiver refreshReceiver;
    /**
     * Null until a load succeeds; the edit menu entry passes it on, and onError uses null to tell
     * a failed first load from a failed reload.
     */
    private HomeWorkDetailData detailData;//作业详情数据
    private String readFlag;//查看标识
    private ArrayList<HomeWorkDetailData.CheckInfo> checkInfoList = new ArrayList<>();
    /**
     * Owned by the activity and handed to the adapter; bindDetail refills it in place, and the
     * item click reads from it by position, so it must match what the adapter shows.
     */
    private ArrayList<AttachmentData> attachmentList=new ArrayList<>();
    private AttachmentAdapter attachmentAdapter;//附件列表适配器

    /**
     * 获取View
     */
    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        scrollView = (NestedScrollView) findView(R.id.scrollView);
        titleView = (TextView) findView(R.id.tvTop);
        publisherView = (TextView) findView(R.id.tvName);
        timeView = (TextView) findView(R.id.tvTime);
        contentView = (TextView) findView(R.id.tvContent);
        picturesLayout = (TweetPicturesLayout) findView(R.id.multiImageView);
        attachmentLayout = (LinearLayout) findView(R.id.llAttachment);
        attachmentView=(RecyclerView) findView(R.id.attachmentRecyclerView);
        commitButton = (Button) findView(R.id.btnCommit);
        parentStatusLayout = (LinearLayout) findView(R.id.llParentStatus);
        checkInfoView = (RecyclerView) findView(R.id.recyclerView);

    }


    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        tvCenter.setText(R.string.homework_detail);//设置标题
        tvRight.setVisibility(View.INVISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.base_more_icon);//更多
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //显示菜单列表
                showMoreMenu();
            }
        });

        // Both extras are read once; homeWorkId keys every request and broadcast below, while
        // readFlag only matters after a successful load.
        homeWorkId = getIntent().getStringExtra("id");
        readFlag = getIntent().getStringExtra("readFlag");
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);


        // Tells the homework list, with type_receive 2 and this id, that the homework was opened;
        // the permission string limits delivery to receivers that hold it.
        Intent intent = new Intent();
        intent.setAction("action_homeworklist_update");
        intent.putExtra("type_receive", 2);
        intent.putExtra("id", homeWorkId);
        sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
        //取决于用户类型显示UI
        applyRoleVisibility();


        // Type 300 users get the check-info list and the detail-update receiver. The more icon
        // shown by applyRoleVisibility is hidden again here and reshown only by loadDetail's
        // success, so the menu appears only after a load has set detailData.
        if (UserSession.getInstance().getLoginUser().userType == 300) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setSmoothScrollbarEnabled(true);
            layoutManager.setAutoMeasureEnabled(true);
            checkInfoView.setLayoutManager(layoutManager);
            checkInfoView.setHasFixedSize(true);
            // Nested scrolling is off so the list does not scroll on its own inside the
            // NestedScrollView and the outer view handles all scrolling.
            checkInfoView.setNestedScrollingEnabled(false);
            checkInfoView.addItemDecoration(new DividerItemDecoration(this));
            checkInfoAdapter = new CheckInfoAdapter(this, checkInfoList);
            checkInfoView.setAdapter(checkInfoAdapter);

            refreshReceiver = new HomeWorkDetailActivity.HomeWorkRefreshReceiver();
            IntentFilter filter = new IntentFilter("action_homework_detail_update");
            // Registered with the broadcast permission, so only senders holding it can trigger a
            // reload.
            registerReceiver(refreshReceiver, filter,
                    "com.eleeda.define.permission.broadcast.receiver", null);

            ivRight.setVisibility(View.INVISIBLE);
        }

        // The attachment list is set up for every user type, in the same way as the check-info
        // list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        attachmentView.setLayoutManager(layoutManager);
        attachmentView.setHasFixedSize(true);
        attachmentView.setNestedScrollingEnabled(false);
        attachmentView.addItemDecoration(new DividerItemDecoration(this));
        attachmentAdapter=new AttachmentAdapter(this,attachmentList);
        attachmentAdapter.setOnItemClickListener(new AttachmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes attachmentList, the list the adapter was built with, and
                // the chosen item is passed whole to AttachmentActivity.
                AttachmentData attachmentData=attachmentList.get(position);
                Intent intent1=new Intent(HomeWorkDetailActivity.this,AttachmentActivity.class);
                intent1.putExtra("attachmentData",attachmentData);
                startActivity(intent1);
            }
        });
        attachmentView.setAdapter(attachmentAdapter);



        commitButton.setOnClickListener(this);//点击提交批改
        // The first load starts right away through onRefresh, after the pull listener is set.
        refreshLayout.setOnRefreshListener(this);
        onRefresh();

        if (scrollView!=null) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (refreshLayout!=null){
                        // Pull-to-refresh is enabled only while the scroll view is at its top, so
                        // once the user has scrolled down a downward drag scrolls the content
                        // instead of starting a reload.
                        refreshLayout.setEnabled(scrollView.getScrollY()==0);
                    }
                }
            });
        }

    }


    /**
     * 显示更多菜单弹窗
     */
    private void showMoreMenu() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
        actionSheetDialog.setItems(new String[]{getString(R.string.delete_homework), getString(R.string.edit_homework)});
        actionSheetDialog.setListener(new ActionSheetDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Position 1 opens the editor in TYPE_EDIT mode with the loaded detailData;
                // position 2 asks for delete confirmation first; other positions do nothing.
                switch (position) {
                    case 1:
                        //编辑作业
                        Intent intent = new Intent(HomeWorkDetailActivity.this, EditHomeWorkActivity.class);
                        intent.putExtra("type_homework", EditHomeWorkActivity.TYPE_EDIT);
                        intent.putExtra("homeWorkDetailData", detailData);
                        startActivity(intent);
                        break;
                    case 2:
                        //删除作业
                        showDeleteConfirm();
                        break;
                }
            }
        });
        actionSheetDialog.show();
    }

    /**
     * 显示删除作业确认弹窗
     */
    private void showDeleteConfirm() {
        // The confirm button starts deleteHomework; the cancel listener is empty, so choosing it
        // sends no request.
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this,
                getString(R.string.confirm_delete_homework_question), getString(R.string.text_confirm),
                getString(R.string.text_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确认请求删除作业
                        deleteHomework();

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消
                    }
                });
        builder.setTitleRes(R.string.confirm_delete);
        builder.create().show();
    }

    /**
     * 取决于用户类型显示UI
     */
    private void applyRoleVisibility() {
        // Only user types 300 and 200 change visibility here; for any other type the layout's
        // default visibility stands.
        switch (UserSession.getInstance().getLoginUser().userType) {
            case 300:
                parentStatusLayout.setVisibility(View.VISIBLE);
                checkInfoView.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.VISIBLE);
                break;
            case 200:
                commitButton.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the commit button is routed here; the more icon has its own listener set in
        // initData.
        switch (v.getId()) {
            case R.id.btnCommit:
                //提交批改
                showCommitConfirm();
                break;
        }
    }

    /**
     * 显示提交批改弹窗
     */
    private void showCommitConfirm() {
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this,
                getString(R.string.homework_complete_really), getString(R.string.text_confirm),
                getString(R.string.text_cancle), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button is disabled before the request goes out, so a second tap
                        // cannot submit again. It is greyed and the list broadcast (type_receive 3)
                        // is sent once the server accepts the submit.
                        commitButton.setEnabled(false);
                        submitHomework(homeWorkId);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消
                    }
                });
        builder.setTitleRes(R.string.confirm_homework);
        builder.create().show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homework_detail;
    }





    /***************************************** 网络请求 ***********************************************/

    /**
     * 请求服务器，加载作业详情
     */
    private void loadDetail() {
        // If the session is not initialized, no request is sent.
        if (UserSession.getInstance().isInitialized()) {
            HomeWorkApi homeWorkApi=new HomeWorkApi();
            homeWorkApi.getHomeWorkDetail(homeWorkId, new ApiCallback() {

                @Override
                public void onSuccess(Object result) {
                    HomeWorkDetailRespone respone = (HomeWorkDetailRespone) result;
                    detailData = respone.data;

                    // The more icon is reshown only for type 300, now that detailData is set for
                    // the edit entry.
                    if (UserSession.getInstance().getLoginUser().userType == 300) {
                        ivRight.setVisibility(View.VISIBLE);//更多
                    }else{
                        ivRight.setVisibility(View.INVISIBLE);
                    }

                    // When the caller passed readFlag "0", a local broadcast tells in-app
                    // listeners that home data has changed.
                    if ("0".equals(readFlag)) {
                        Intent intent = new Intent("action_home_data_change");
                        LocalBroadcastManager.getInstance(HomeWorkDetailActivity.this).sendBroadcast(intent);
                    }


                    refreshLayout.setRefreshing(false);

                    // For type 300, an empty check-info list hides the parent status section.
                    if (UserSession.getInstance().getLoginUser().userType == 300 && detailData.checkInfos.size() == 0) {
                        parentStatusLayout.setVisibility(View.GONE);
                    }
                    bindDetail(detailData);
                }

                @Override
                public void onError(Integer code, String message) {
                    // Error type 1 is set only when a refresh fails before any detail has loaded;
                    // in that state the toast is skipped, so only a failed reload that keeps the
                    // old content shows it.
                    if (refreshLayout.isRefreshing() && detailData == null) {
                        errorLayout.setErrorType(1);
                    }
                    refreshLayout.setRefreshing(false);
                    //显示网络错误提示
                    if (errorLayout.getErrorState() != 1) {
                        ToastHelper.showShortToast(getString(R.string.tip_network_error));
                    }
                }
            });
        }
    }

    /**
     * 将完整且有效的数据填充到Ui上
     *
     */
    private void bindDetail(HomeWorkDetailData detailData) {
        titleView.setText(detailData.title);
        publisherView.setText(detailData.publishUserName);
        timeView.setText(detailData.createTime);
        contentView.setText(detailData.content);

        // A checkFlag of "1" gives the button the same grey, checked look that a successful submit
        // gives and disables it, so a checked homework cannot be submitted again.
        if ("1".equals(detailData.checkFlag)) {
            commitButton.setBackgroundResource(R.drawable.homework_detail_commit_gray_bg);
            commitButton.setText(R.string.checked);
            commitButton.setEnabled(false);
        }

        ArrayList<HomeWorkDetailData.Photo> photos = detailData.photos;
        // Each photo URL becomes one PictureItem with the URL in both arguments; for example,
        // three photos give an array of three items.
        if (photos != null && photos.size() > 0) {
            List<String> urls = new ArrayList<>();
            for (HomeWorkDetailData.Photo photo : photos) {
                urls.add(photo.photo);
            }
            PictureItem[] pictrues = new PictureItem[urls.size()];
            for (int i = 0; i < pictrues.length; i++) {
                pictrues[i] = new PictureItem(urls.get(i), urls.get(i));
            }
            picturesLayout.setImage(pictrues);
        } else {
            // Here photos is null or empty, so urls stays empty and setImage receives a
            // zero-length array.
            List<String> urls = new ArrayList<>();
            if (photos != null) {
                for (HomeWorkDetailData.Photo photo : photos) {
                    urls.add(photo.photo);
                }
            }
            PictureItem[] pictrues = new PictureItem[urls.size()];
            picturesLayout.setImage(pictrues);
        }

        // Guarded by the same user-type check that created checkInfoAdapter in initData.
        if (UserSession.getInstance().getLoginUser().userType == 300) {
            checkInfoAdapter.setCheckInfos(detailData.checkInfos);
        }

        // Attachments are copied into the activity's own list before the adapter is told, so
        // clicks by position read the same data. A null or empty list hides the section and leaves
        // attachmentList as it was.
        if (detailData.attachmentList==null||detailData.attachmentList.size()==0){
            attachmentLayout.setVisibility(View.GONE);
        }else{
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentList.clear();
            attachmentList.addAll(detailData.attachmentList);
            attachmentAdapter.setAttachments(attachmentList);
        }

        errorLayout.setErrorType(4);//隐藏掉加载框和网络异常提示
    }


    /**
     * 提交批改
     *
     * @param id 当前作业的id
     */
    private void submitHomework(String id) {
        // The result body is not read. Success marks the button as checked and notifies the list;
        // an error re-enables the button and shows a toast with the server message.
        if (UserSession.getInstance().isInitialized()) {
            HomeWorkApi homeWorkApi = new HomeWorkApi();
            homeWorkApi.checkHomework(id, new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    CommonResponse response = (CommonResponse) result;
                    commitButton.setBackgroundResource(R.drawable.homework_detail_commit_gray_bg);
                    commitButton.setText(R.string.checked);
                    //发送作业列表更新广播
                    Intent intent = new Intent();
                    intent.setAction("action_homeworklist_update");
                    intent.putExtra("type_receive", 3);
                    intent.putExtra("id", homeWorkId);
                    sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
                }

                @Override
                public void onError(Integer code, String message) {
                    commitButton.setEnabled(true);
                    ToastHelper.showShortToast(message);
                }
            });
        }
    }


    /**
     * 删除作业请求
     */
    private void deleteHomework() {
        if (UserSession.getInstance().isInitialized()) {
            HomeWorkApi homeWorkApi=new HomeWorkApi();
            homeWorkApi.deleteHomework(homeWorkId, new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The list is notified with type_receive 4 and the activity closes only when
                    // the result is non-null; a null result leaves the screen open with no toast.
                    if ((CommonResponse) result != null) {
                        ToastHelper.showShortToast(R.string.delete_homework_success);
                        Intent intent = new Intent();
                        intent.setAction("action_homeworklist_update");
                        intent.putExtra("type_receive", 4);
                        intent.putExtra("id", homeWorkId);
                        sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
                        finish();
                    }
                }

                @Override
                public void onError(Integer code, String message) {
                    // A failure shows only a generic toast; the server message is not used and the
                    // screen stays open.
                    ToastHelper.showShortToast(R.string.delete_homework_failed);
                }
            });
        }
    }


    /**
     * 下拉刷新操作
     */
    @Override
    public void onRefresh() {
        // The work is posted to this thread's message queue instead of run at once, so a call from
        // initData sets the spinner after the current message. Every reload goes through here: the
        // first load, a pull, onRequestServerFailed and the receiver.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadDetail();
            }
        });
    }

    @Override
    protected void onRequestServerFailed() {
        // The base class's server-failure hook retries by running a full refresh.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only type 300 registered the receiver, so other users skip unregistering.
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);
    }


    /**
     * 广播接收器，接收作业详情刷新通知，来更新数据
     */
    class HomeWorkRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each detail-update broadcast reloads the detail with the spinner shown.
            onRefresh();
        }
    }
}
