/*
 * Shows one announcement fetched by id, lets its publisher open an edit, statistics or delete
 * menu, and lets other users sign it. initData reads the "noticeId" and "readFlag" extras and sets
 * up the WebView, the attachment list and pull-to-refresh, then calls onRefresh, which posts a
 * task that runs loadNoticeDetail. A successful load stores the result in the notice field and
 * renders it through showNotice. Signing runs requestStoragePermission, then showSignaturePopup,
 * then uploadSignatureFile, then submitSignature, which reloads the notice on success. A receiver
 * for the detail-update action also reloads it; the receiver is registered in initData and
 * unregistered in onDestroy.
 */
package com.valrinia.intelligenceschool.module.announcement.ui;

import android.Manifest;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.entity.Notice;
import com.valrinia.intelligenceschool.entity.NoticeDetailResponse;
import com.valrinia.intelligenceschool.module.announcement.api.AnnouncementApi;
import com.valrinia.intelligenceschool.module.classplaque.ui.ClassPlaqueEditClassNoticeActivity;
import com.valrinia.intelligenceschool.module.homework.adapter.AttachmentAdapter;
import com.valrinia.intelligenceschool.module.homework.ui.AttachmentActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.FileUploader2;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.DensityUtil;
import com.valrinia.intelligenceschool.widget.SignaturePopup;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.WebViewHelper;
import com.valrinia.intelligenceschool.widget.dialog.ActionSheetDialog;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AnnouncementDetailActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Id of the notice to show, read from the launching intent; used for the fetch, for signing
     * and in the outgoing broadcasts.
     */
    private String noticeId;

    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private TextView titleView;
    private TextView publicOrgView;
    private TextView timeView;
    private WebView contentView;
    private LinearLayout attachmentLayout;

    private RecyclerView attachmentRecyclerView;
    private Button signatureButton;

    /**
     * Last loaded notice. It is null until the first successful fetch, and both the more button
     * and the error handling check for that.
     */
    private Notice notice;
    /**
     * Read flag from the caller, kept as a string; when it equals "0", each successful load
     * broadcasts list and home updates.
     */
    private String readFlag;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Backing list shared with attachmentAdapter; showNotice refills it in place, so click
     * positions index the same data the adapter shows.
     */
    private ArrayList<AttachmentData> attachments = new ArrayList<>();
    private AttachmentAdapter attachmentAdapter;
    private DetailUpdateReceiver receiver;

    /**
     * A new instance is created for each delete or signature upload; the callbacks dismiss
     * whichever instance is current.
     */
    private LoadingDialog loadingDialog;
    private LinearLayout signatureLayout;
    private TextView signatureTimeView;
    private ImageView signatureImageView;
    /**
     * Kept as a field so submitSignature can close the popup once the server accepts the
     * signature.
     */
    private SignaturePopup signaturePopup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_announcement_detail;
    }

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.refreshLayout);
        scrollView = findView(R.id.scrollView);
        titleView = findView(R.id.tvTop);
        publicOrgView = findView(R.id.tvPublicOrg);
        timeView = findView(R.id.tvTime);
        contentView = findView(R.id.webView);
        attachmentLayout = findView(R.id.llAttachment);
        attachmentRecyclerView = findView(R.id.attachmentRecyclerView);
        signatureButton = findView(R.id.btnSignature);
        signatureLayout = findView(R.id.llSignature);
        signatureTimeView = findView(R.id.tvSignatureTime);
        signatureImageView = findView(R.id.ivSignature);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.announcement_detail_text);
        tvRight.setVisibility(View.INVISIBLE);

        // The more button stays hidden until loadNoticeDetail confirms that the logged-in user
        // published this notice.
        ivRight.setVisibility(View.INVISIBLE);
        ivRight.setImageResource(R.drawable.base_more_icon);
        ivRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // notice is null before the first load, and showActionMenu dereferences it.
                if (notice != null) {
                    showActionMenu();
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2,
                R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);

        noticeId = getIntent().getStringExtra("noticeId");
        readFlag = getIntent().getStringExtra("readFlag");

        WebViewHelper.configureWebView(this, contentView);
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After the page finishes, the WebView is measured with no size limit so that its
                // measured height follows the loaded content inside the scroll view.
                int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                contentView.measure(width, height);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Keep touch events in the WebView until the finger is lifted
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the WebView's request to its parents is toggled: held while the finger is
                // down, released on lift. Returning false leaves every event to normal dispatch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    contentView.requestDisallowInterceptTouchEvent(false);
                } else {
                    contentView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }


        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        attachmentRecyclerView.setLayoutManager(manager);
        // With nested scrolling off and auto-measure on, the list is sized to its items and moves
        // with the outer NestedScrollView rather than scrolling on its own.
        attachmentRecyclerView.setHasFixedSize(true);
        attachmentRecyclerView.setNestedScrollingEnabled(false);
        attachmentRecyclerView.addItemDecoration(new DividerItemDecoration(this));

        attachmentAdapter = new AttachmentAdapter(this, attachments);
        attachmentAdapter.setOnItemClickListener(new AttachmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes attachments, the same list the adapter was given.
                AttachmentData data = attachments.get(position);
                Intent intent = new Intent(AnnouncementDetailActivity.this, AttachmentActivity.class);
                intent.putExtra("attachmentData", data);
                startActivity(intent);
            }
        });
        attachmentRecyclerView.setAdapter(attachmentAdapter);

        refreshLayout.setOnRefreshListener(this);
        // The first load goes through onRefresh as well, so the refresh spinner shows during it.
        onRefresh();

        signatureButton.setOnClickListener(this);

        receiver = new DetailUpdateReceiver();
        // Passing a broadcast permission means only senders that hold that permission reach this
        // receiver.
        IntentFilter filter = new IntentFilter("action_notice_detail_update");
        registerReceiver(receiver, filter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    /**
     * Builds a two-entry sheet whose labels depend on whether the notice requires signing.
     * Position 1 opens signature statistics for a sign-required notice and the edit screen
     * otherwise. Position 2 asks for confirmation before deleting, and any other position does
     * nothing.
     */
    private void showActionMenu() {
        final ActionSheetDialog dlg = new ActionSheetDialog(this);
        dlg.setItems(notice.isSign == 1 ? new String[]{"", ""} : new String[]{"", ""});
        dlg.setListener(new ActionSheetDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int pos) {
                switch (pos) {
                    case 1: {
                        if (notice.isSign == 1) {
                            // The statistics screen gets both the id and the whole serialized
                            // notice; the edit screen gets the notice and the "type_edit" flag.
                            Intent intent = new Intent(AnnouncementDetailActivity.this, SignatureStatisticsActivity.class);
                            intent.putExtra("noticeId", noticeId);
                            intent.putExtra("noticeData", notice);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(AnnouncementDetailActivity.this, ClassPlaqueEditClassNoticeActivity.class);
                            intent.putExtra("type_edit", true);
                            intent.putExtra("noticeData", notice);
                            startActivity(intent);
                        }
                    }
                    break;

                    case 2: {
                        confirmDelete();
                    }
                    break;

                    default:
                        break;
                }
            }
        });
        dlg.show();
    }

    /**
     * Only the positive button acts, by calling deleteNotice; the handler for the negative button
     * is empty.
     */
    private void confirmDelete() {
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this, "您确认删除该公告?", getString(R.string.text_confirm),
                getString(R.string.text_cancle), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNotice();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        builder.setTitleRes(R.string.confirm_delete);
        builder.create().show();
    }

    /**
     * Nothing happens unless the session is initialized. The API call uses the loaded notice's own
     * id, while the broadcast carries the id from the intent. On a non-null response it broadcasts
     * the delete-or-edit action with type 10 to receivers holding the app permission and then
     * finishes. A null response only dismisses the dialog.
     */
    private void deleteNotice() {
        if (UserSession.getInstance().isInitialized()) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("");
            loadingDialog.show();
            new AnnouncementApi().deleteNotice(notice.noticeId, new ApiCallback() {

                @Override
                public void onSuccess(Object response) {
                    CommonResponse data = (CommonResponse) response;
                    loadingDialog.dismiss();
                    if (data != null) {
                        ToastHelper.showShortToast("");
                        Intent intent = new Intent("action_class_notice_delete_or_edit");
                        intent.putExtra("type", 10);
                        intent.putExtra("noticeId", noticeId);
                        sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");

                        finish();
                    }
                }

                @Override
                public void onError(Integer errCode, String errDescrip) {
                    loadingDialog.dismiss();
                    ToastHelper.showShortToast("");
                }
            });
        }
    }

    /**
     * No request is sent when the logged-in user has no token. On success the refresh spinner
     * stops, the notice field is replaced and then rendered, and the more button's visibility is
     * updated.
     */
    private void loadNoticeDetail() {
        if (UserSession.getInstance().getLoginUser().token != null) {
            new AnnouncementApi().getNoticeDetail(noticeId, new ApiCallback() {

                @Override
                public void onSuccess(Object response) {
                    NoticeDetailResponse data = (NoticeDetailResponse) response;
                    refreshLayout.setRefreshing(false);
                    notice = data.data;
                    showNotice(notice);
                    // readFlag never changes in this class, so every successful reload sends these
                    // broadcasts again, whether it comes from pull-to-refresh, the receiver or
                    // signing. The notice list gets type 1 through a permission-restricted
                    // broadcast; the home screen gets a local broadcast.
                    if ("0".equals(readFlag)) {
                        Intent intent = new Intent();
                        intent.setAction("action_noticelist_update");
                        intent.putExtra("noticeId", noticeId);
                        intent.putExtra("type", 1);
                        sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");

                        Intent intent4 = new Intent();
                        intent4.setAction("action_home_data_change");
                        localBroadcastManager.sendBroadcast(intent4);
                    }

                    // The isEmpty check keeps a null publishUserId out of the equals call; only
                    // the publisher sees the menu button.
                    if (!TextUtils.isEmpty(notice.publishUserId) && notice.publishUserId.equals(UserSession.getInstance().getLoginUser().userId)) {
                        ivRight.setVisibility(View.VISIBLE);
                    } else {
                        ivRight.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onError(Integer errCode, String errDescrip) {
                    // Error type 1 is used only when nothing has been loaded yet. After one
                    // successful load, a failed reload keeps the old content on screen.
                    if (notice == null) {
                        errorLayout.setErrorType(1);
                    }
                    refreshLayout.setRefreshing(false);
                    // The toast is skipped while the error layout is in state 1, so a first-load
                    // failure shows the error layout and not a toast.
                    if (errorLayout.getErrorState() != 1) {
                        ToastHelper.showShortToast(getString(R.string.tip_network_error));
                    }
                }
            });
        }
    }

    /**
     * The parameter shadows the field, and callers pass the field. The header, attachments,
     * rich-text body and signature area are filled in that order.
     */
    private void showNotice(Notice notice) {
        titleView.setText(notice.title);

        // If publicOrg is null or empty, the publisher's name is shown in its place.
        if (!TextUtils.isEmpty(notice.publicOrg)) {
            publicOrgView.setText(notice.publicOrg);
        }else{
            publicOrgView.setText(notice.publishUserName);
        }
        timeView.setText(notice.createTime);

        // An empty or null list only hides the section; the previous items stay in attachments and
        // in the adapter.
        if (notice.attachmentList == null || notice.attachmentList.size() == 0) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachments.clear();
            attachments.addAll(notice.attachmentList);
            attachmentAdapter.setAttachments(attachments);
        }

        // content is set to an empty string on the notice object itself, so later uses of that
        // notice also see a non-null value.
        if (notice.content == null) {
            notice.content = "";
        }

        WebViewHelper.loadRichText(notice.content, contentView);

        // The signing UI appears only for a sign-required notice viewed by someone other than its
        // publisher. An empty signPath means not yet signed, so the button shows; otherwise the
        // stored signature image and time are shown.
        if (notice.isSign == 1 && !notice.publishUserId.equals(UserSession.getInstance().getLoginUser().userId)) {
            if (TextUtils.isEmpty(notice.signPath)) {
                signatureButton.setVisibility(View.VISIBLE);
                signatureLayout.setVisibility(View.GONE);
            } else {
                signatureButton.setVisibility(View.GONE);
                signatureLayout.setVisibility(View.VISIBLE);
                signatureTimeView.setText(notice.signTime);
                // DiskCacheStrategy.SOURCE stores the original downloaded image data in Glide's
                // disk cache.
                Glide.with(this).load(notice.signPath).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(signatureImageView);
            }
        } else {
            signatureButton.setVisibility(View.GONE);
            signatureLayout.setVisibility(View.GONE);
        }

        // Type 4 is set after a successful render; loadNoticeDetail uses type 1 for a failed first
        // load.
        errorLayout.setErrorType(4);
    }

    @Override
    protected void onRequestServerFailed() {
        // A retry from the base class runs through the same refresh path as pull-to-refresh.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is checked for null before unregistering.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onRefresh() {
        // Posting defers setRefreshing(true) and the fetch to a later main-thread message, after
        // the current initData pass has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadNoticeDetail();
            }
        });
    }

    /**
     * Reloads on every delivered broadcast and ignores the intent's extras.
     */
    class DetailUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNoticeDetail();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The signature button is the only view registered with this listener that does
            // anything here.
            case R.id.btnSignature:
                requestStoragePermission();
                break;

            default:
                break;
        }
    }

    /**
     * EasyPermissions calls this annotated method again after both permissions are granted for
     * request code 125, so the popup then opens. The annotation value must match the code passed
     * to requestPermissions.
     */
    @AfterPermissionGranted(125)
    private void requestStoragePermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            showSignaturePopup();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), 125, perms);
        }
    }

    /**
     * Dims the window to alpha 0.5 and shows the popup at the bottom centre over refreshLayout;
     * dismissing it restores alpha 1.0. A saved signature path is passed on to
     * uploadSignatureFile.
     */
    private void showSignaturePopup() {
        signaturePopup = new SignaturePopup(this);
        signaturePopup.setOnSignatureListener(new SignaturePopup.OnSignatureListener() {
            @Override
            public void onSignatureSaved(String uri) {
                uploadSignatureFile(uri);
            }
        });
        DensityUtil.setBackgroundAlpha(this, 0.5f);
        signaturePopup.showAtLocation((View) findViewById(R.id.refreshLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        signaturePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DensityUtil.setBackgroundAlpha(AnnouncementDetailActivity.this, 1.0f);
            }
        });
    }

    /**
     * uri is used as a local file path. If the file is missing, the button is restored and nothing
     * is uploaded. Otherwise a one-item list is uploaded, and the loading dialog stays open until
     * submitSignature or a failure closes it.
     */
    private void uploadSignatureFile(String uri) {
        final File file = new File(uri);
        if (!file.exists()) {
            ToastHelper.showShortToast("");
            signatureButton.setVisibility(View.VISIBLE);
            signatureLayout.setVisibility(View.GONE);
            return;
        }
        loadingDialog = new LoadingDialog(AnnouncementDetailActivity.this);
        loadingDialog.setMessage("");
        loadingDialog.show();
        final ArrayList<String> localPictures = new ArrayList<>();
        localPictures.add(uri);
        FileUploader2 fileUploader = new FileUploader2();
        fileUploader.setCallback(new FileUploader2.UploadCallback() {

            @Override
            public void onUploadSuccess(ArrayList<String> locals, ArrayList<String> remotes) {
                //图片上传完后获取远程文件名
                if (locals.size() == remotes.size()) {
                    // There is one local path, so matching sizes means one remote name. For
                    // example, locals [path] and remotes [name] submit name.
                    submitSignature(remotes.get(0));
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showShortToast("");
                    signatureButton.setVisibility(View.VISIBLE);
                    signatureLayout.setVisibility(View.GONE);
                }
                // The local file is deleted after every upload-success callback, whether or not
                // the sizes matched; the failure path keeps it.
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUploadFailure(ArrayList<String> filePaths, ArrayList<String> reason) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showShortToast("");
                // On failure the sign button comes back, so the user can try again.
                signatureButton.setVisibility(View.VISIBLE);
                signatureLayout.setVisibility(View.GONE);
            }

        });
        fileUploader.uploadWithToken(localPictures);
    }

    /**
     * On success it closes the loading dialog and the popup, then reloads the notice, and
     * showNotice replaces the button with the stored signature. On error the popup stays open and
     * the sign button is shown again.
     */
    private void submitSignature(String fileName) {
        new AnnouncementApi().signNotice(noticeId, fileName, new ApiCallback() {

            @Override
            public void onSuccess(Object response) {
                CommonResponse data = (CommonResponse) response;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (signaturePopup != null && signaturePopup.isShowing()) {
                    signaturePopup.dismiss();
                }
                ToastHelper.showShortToast("");
                loadNoticeDetail();
            }

            @Override
            public void onError(Integer errCode, String errDescrip) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showShortToast("");
                signatureButton.setVisibility(View.VISIBLE);
                signatureLayout.setVisibility(View.GONE);
            }
        });
    }
}
