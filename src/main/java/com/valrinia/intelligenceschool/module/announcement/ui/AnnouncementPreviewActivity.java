/*
 * Renders a notice passed in under the "noticeData" extra, using the same header, attachment list,
 * rich-text body and signature layout as the detail screen. There is no network call, menu,
 * refresh or signing here. All the work happens once in initData: the attachment list is set up
 * first, then the views are filled from the notice.
 */
package com.valrinia.intelligenceschool.module.announcement.ui;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.entity.Notice;
import com.valrinia.intelligenceschool.module.homework.adapter.AttachmentAdapter;
import com.valrinia.intelligenceschool.module.homework.ui.AttachmentActivity;
import com.valrinia.intelligenceschool.widget.WebViewHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;

public class AnnouncementPreviewActivity extends BaseBackActivity {
    private NestedScrollView scrollView;
    private TextView titleView;
    private TextView publicOrgView;
    private TextView timeView;
    private WebView contentView;
    private LinearLayout attachmentLayout;

    private RecyclerView attachmentRecyclerView;

    /**
     * Taken only from the intent extra; this screen does no fetch by id.
     */
    private Notice notice;

    /**
     * Backing list shared with attachmentAdapter; click positions index into it.
     */
    private ArrayList<AttachmentData> attachments = new ArrayList<>();
    private AttachmentAdapter attachmentAdapter;

    private LinearLayout signatureLayout;
    private TextView signatureTimeView;
    private ImageView signatureImageView;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_announcement_preview;
    }

    @Override
    protected void initView() {
        scrollView = findView(R.id.scrollView);
        titleView = findView(R.id.tvTop);
        publicOrgView = findView(R.id.tvPublicOrg);
        timeView = findView(R.id.tvTime);
        contentView = findView(R.id.webView);
        attachmentLayout = findView(R.id.llAttachment);
        attachmentRecyclerView = findView(R.id.attachmentRecyclerView);
        signatureLayout = findView(R.id.llSignature);
        signatureTimeView = findView(R.id.tvSignatureTime);
        signatureImageView = findView(R.id.ivSignature);
    }

    @Override
    protected void initData() {
        tvCenter.setText("");
        ivRight.setVisibility(View.INVISIBLE);
        // Type 4 is set immediately because nothing is loaded; the detail screen sets the same
        // value after rendering.
        errorLayout.setErrorType(4);
        notice = (Notice) getIntent().getSerializableExtra("noticeData");

        LinearLayoutManager manager = new LinearLayoutManager(AnnouncementPreviewActivity.this);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        attachmentRecyclerView.setLayoutManager(manager);
        // As on the detail screen, the list is sized to its items and scrolls with the outer
        // NestedScrollView.
        attachmentRecyclerView.setHasFixedSize(true);
        attachmentRecyclerView.setNestedScrollingEnabled(false);
        attachmentRecyclerView.addItemDecoration(new DividerItemDecoration(AnnouncementPreviewActivity.this));

        attachmentAdapter = new AttachmentAdapter(AnnouncementPreviewActivity.this, attachments);
        attachmentAdapter.setOnItemClickListener(new AttachmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AttachmentData data = attachments.get(position);
                Intent intent = new Intent(AnnouncementPreviewActivity.this, AttachmentActivity.class);
                intent.putExtra("attachmentData", data);
                startActivity(intent);
            }
        });
        attachmentRecyclerView.setAdapter(attachmentAdapter);

        titleView.setText(notice.title);

        // If publicOrg is null or empty, the publisher's name is shown in its place.
        if (!TextUtils.isEmpty(notice.publicOrg)) {
            publicOrgView.setText(notice.publicOrg);
        }else{
            publicOrgView.setText(notice.publishUserName);
        }
        timeView.setText(notice.createTime);

        // A null or empty attachment list hides the section; otherwise the shared list is filled
        // and handed to the adapter.
        if (notice.attachmentList == null || notice.attachmentList.size() == 0) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachments.clear();
            attachments.addAll(notice.attachmentList);
            attachmentAdapter.setAttachments(attachments);
        }

        // A null body becomes an empty string before loadRichText is called.
        if (notice.content == null) {
            notice.content = "";
        }

        WebViewHelper.loadRichText(notice.content, contentView);
        // Unlike the detail screen, the signature time and image are set without checking isSign
        // or signPath, and signatureLayout's visibility is left as the layout declares it.
        signatureTimeView.setText(notice.signTime);
        Glide.with(this).load(notice.signPath).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(signatureImageView);
    }
}
