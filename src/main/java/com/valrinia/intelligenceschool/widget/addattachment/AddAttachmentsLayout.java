/*
 * Shows a list of chosen attachment files under an add button. Once storage permission is held,
 * the button opens the system file chooser on the host Activity with request code 10000. The host
 * must forward its onActivityResult here, where the picked Uri becomes a path, is size-checked and
 * appended. The attachments list is shared by reference with AttachmentAdapter, so every change to
 * it is followed by updateData to redraw.
 */
package com.valrinia.intelligenceschool.widget.addattachment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.util.MediaUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AddAttachmentsLayout extends LinearLayout implements AttachmentAdapter.OnAttachmentActionListener {
    private Context context;
    private View rootView;
    private RelativeLayout addButton;
    private RecyclerView recyclerView;
    private AttachmentAdapter adapter;

    /**
     * One list serves the view's whole life and is only changed in place, so the adapter and
     * callers of getAttachmentDataList always see the same instance.
     */
    private List<AttachmentData> attachments = new ArrayList<>();

    public AddAttachmentsLayout(Context context) {
        super(context);
        initView(context);
    }

    public AddAttachmentsLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AddAttachmentsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        // With attachToRoot true the layout is added under this LinearLayout, and rootView is this
        // view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_add_attachments, this, true);

        addButton = (RelativeLayout) rootView.findViewById(R.id.rlAdd);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context));

        adapter = new AttachmentAdapter(context, attachments);
        adapter.setOnItemActionListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies into the existing list rather than replacing it. A list obtained from
     * getAttachmentDataList must not be passed here, since it is cleared first and would end up
     * empty.
     */
    public void setData(List<AttachmentData> list) {
        attachments.clear();
        attachments.addAll(list);
        adapter.updateData(attachments);
    }

    /**
     * EasyPermissions calls this method again when request 125 is granted, so the chooser opens
     * without a second tap.
     */
    @AfterPermissionGranted(125)
    private void requestStoragePermission() {
        String[] perm = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getContext(), perm)) {
            // Holding exactly three attachments blocks the chooser and shows a toast instead.
            if (attachments != null && attachments.size() == 3) {
                ToastHelper.showShortToast("最多只能选择三个附件");
                return;
            }
            // Accepts any openable file type, and createChooser makes the system show its app
            // picker.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "请选择文件"), 10000);
        } else {
            EasyPermissions.requestPermissions((Activity) getContext(), getContext().getString(R.string
                    .rationale_storage), 125, perm);
        }
    }

    /**
     * The position is an adapter position already checked by the holder. Removing by index shifts
     * later rows, and the full refresh redraws them.
     */
    @Override
    public void onItemDelete(View v, int position) {
        //从list中删除
        AttachmentData attachment = attachments.remove(position);
        //刷新列表
        adapter.updateData(attachments);
    }

    @Override
    public void onItemClick(View v, int position) {

    }

    /**
     * Only request code 10000 with non-null data is handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000 && data != null) {
            //选择文件完成后回调
            try {
                Uri uri = data.getData();
                String path = MediaUtils.getFilePathFromUri(this.context, uri);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    // The limit is 20 * 1024 * 1024 = 20,971,520 bytes, and a file of exactly that
                    // size passes. File.length() is 0 for a missing file, so such a file also
                    // passes and is listed as 0 KB by the adapter.
                    if (file.length() > 20 * 1024 * 1024) {
                        ToastHelper.showShortToast("附件不能大于20MB！");
                        return;
                    }
                    AttachmentData attachment = new AttachmentData();
                    attachment.fileName = file.getName();
                    attachment.absolutePath = path;
                    attachment.size = file.length();
                    attachments.add(attachment);
                    adapter.updateData(attachments);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showShortToast("选择文件出错！");
            }
        }
    }

    public List<AttachmentData> getAttachmentDataList(){
        return attachments;
    }
}
