/*
 * Shows a notice a teacher has received, with its text, pictures and attachments, and lets the
 * teacher confirm receipt. initData hides the parts only shown to a publisher and broadcasts that
 * the item was opened. It sets up the attachment list and starts a refresh. Each refresh loads the
 * detail and binds it, sending a one-time local broadcast the first time an unread notice loads.
 * The confirm button asks through a dialog, calls the check request, then greys itself out and
 * broadcasts the change to the list.
 */
package com.valrinia.intelligenceschool.module.homework.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.entity.HomeWorkDetailData;
import com.valrinia.intelligenceschool.entity.HomeWorkDetailRespone;
import com.valrinia.intelligenceschool.module.homework.adapter.AttachmentAdapter;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.pictureslayout.PictureItem;
import com.valrinia.intelligenceschool.widget.pictureslayout.TweetPicturesLayout;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;

/**
 * 老师收到的通知详情：查看内容、图片和附件，并确认收到
 */
public class TeacherReceivedHomeWorkDetailActivity extends BaseBackActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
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

    /**
     * Taken from the Intent and used for the detail request, the check request and both list
     * broadcasts.
     */
    private String homeWorkId;
    /**
     * Only the string "0" triggers the home-data broadcast; it is then set to "1", so later
     * refreshes don't send it again.
     */
    private String readFlag;
    /**
     * Null until a load returns data; onError uses it to choose between the full error layout and
     * a toast.
     */
    private HomeWorkDetailData detailData;
    /**
     * The same list object is shared with the adapter and the click handler; bindDetail clears and
     * refills it in place.
     */
    private ArrayList<AttachmentData> attachmentList = new ArrayList<>();
    private AttachmentAdapter attachmentAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homework_detail;
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        titleView = (TextView) findView(R.id.tvTop);
        publisherView = (TextView) findView(R.id.tvName);
        timeView = (TextView) findView(R.id.tvTime);
        contentView = (TextView) findView(R.id.tvContent);
        picturesLayout = (TweetPicturesLayout) findView(R.id.multiImageView);
        attachmentLayout = (LinearLayout) findView(R.id.llAttachment);
        attachmentView = (RecyclerView) findView(R.id.attachmentRecyclerView);
        commitButton = (Button) findView(R.id.btnCommit);
        parentStatusLayout = (LinearLayout) findView(R.id.llParentStatus);
        checkInfoView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("通知详情");
        homeWorkId = getIntent().getStringExtra("id");
        readFlag = getIntent().getStringExtra("readFlag");
        // The confirmation list belongs to the publisher's view; the receiver confirms with the button.
        parentStatusLayout.setVisibility(View.GONE);
        checkInfoView.setVisibility(View.GONE);
        commitButton.setVisibility(View.VISIBLE);
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        // 通知列表标记已读并刷新未读红点
        Intent intent = new Intent();
        intent.setAction("action_homeworklist_update");
        // Type 2 and the notice id tell the receiving list which item to update.
        intent.putExtra("type_receive", 2);
        intent.putExtra("id", homeWorkId);
        // This is a system-wide broadcast that only receivers holding the named permission get,
        // unlike the in-process broadcast sent after loading.
        sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Auto-measure lets the list size itself to its items, and with nested scrolling off it
        // doesn't take part in the page's scrolling.
        layoutManager.setAutoMeasureEnabled(true);
        attachmentView.setLayoutManager(layoutManager);
        attachmentView.setNestedScrollingEnabled(false);
        attachmentView.addItemDecoration(new DividerItemDecoration(this));
        attachmentAdapter = new AttachmentAdapter(this, attachmentList);
        attachmentAdapter.setOnItemClickListener(new AttachmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent attachmentIntent = new Intent(TeacherReceivedHomeWorkDetailActivity.this, AttachmentActivity.class);
                // AttachmentData goes as a Serializable extra under the key AttachmentActivity
                // reads.
                attachmentIntent.putExtra("attachmentData", attachmentList.get(position));
                startActivity(attachmentIntent);
            }
        });
        attachmentView.setAdapter(attachmentAdapter);

        commitButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // The first load runs through the same path as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Posting defers showing the spinner and loading until after the current message, so it
        // runs once initData has returned.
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
        onRefresh();
    }

    /**
     * 加载通知详情，服务器同时记为已读
     */
    private void loadDetail() {
        // Without an initialized session nothing is requested.
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        new HomeWorkApi().getHomeWorkDetail(homeWorkId, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                refreshLayout.setRefreshing(false);
                detailData = ((HomeWorkDetailRespone) result).data;
                if ("0".equals(readFlag)) {
                    // 首页未读数随之变化
                    LocalBroadcastManager.getInstance(TeacherReceivedHomeWorkDetailActivity.this)
                            .sendBroadcast(new Intent("action_home_data_change"));
                    // Flipping the flag makes the broadcast above happen at most once per screen.
                    readFlag = "1";
                }
                // A response without data leaves earlier content on screen.
                if (detailData != null) {
                    bindDetail(detailData);
                }
                errorLayout.setErrorType(4);
            }

            @Override
            public void onError(Integer code, String message) {
                refreshLayout.setRefreshing(false);
                // A failure before any data is shown brings up the error layout; a failed refresh
                // over existing content only shows a toast.
                if (detailData == null) {
                    errorLayout.setErrorType(1);
                } else {
                    ToastHelper.showShortToast(getString(R.string.tip_network_error));
                }
            }
        });
    }

    private void bindDetail(HomeWorkDetailData data) {
        titleView.setText(data.title);
        publisherView.setText(data.publishUserName);
        timeView.setText(data.createTime);
        contentView.setText(data.content);

        // An already confirmed notice gets the disabled button at once.
        if ("1".equals(data.checkFlag)) {
            showChecked();
        }

        ArrayList<PictureItem> pictures = new ArrayList<>();
        if (data.photos != null) {
            for (HomeWorkDetailData.Photo photo : data.photos) {
                // Each picture keeps the thumbnail for the grid and the full photo for the viewer.
                pictures.add(new PictureItem(photo.thumbPhoto, photo.photo));
            }
        }
        // With no photos an empty array is passed.
        picturesLayout.setImage(pictures.toArray(new PictureItem[pictures.size()]));

        // An empty or missing attachment list hides the whole section.
        if (data.attachmentList == null || data.attachmentList.size() == 0) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentList.clear();
            attachmentList.addAll(data.attachmentList);
            attachmentAdapter.setAttachments(attachmentList);
        }
    }

    private void showChecked() {
        commitButton.setBackgroundResource(R.drawable.homework_detail_commit_gray_bg);
        commitButton.setText(R.string.checked);
        // Disabling the button keeps a confirmed notice from being sent again.
        commitButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCommit) {
            // Confirming calls checkHomework; cancelling only closes the dialog.
            CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this,
                    "确定已收到该通知吗？", getString(R.string.text_confirm), getString(R.string.text_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkHomework();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setTitle("确认通知");
            builder.create().show();
        }
    }

    /**
     * 确认收到，成功后通知列表更新
     */
    private void checkHomework() {
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        // The button is disabled during the request to block repeat taps, and re-enabled only on
        // error.
        commitButton.setEnabled(false);
        new HomeWorkApi().checkHomework(homeWorkId, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                showChecked();
                Intent intent = new Intent();
                intent.setAction("action_homeworklist_update");
                // Type 3 with the id tells the list that this notice is now confirmed.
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
