/*
 * Lets the user build a post by adding pictures, each picked from the gallery or taken with the
 * camera, into a preview widget. Tapping the widget's add control opens an action sheet. Choosing
 * an item starts another activity with request code 1000 (gallery) or 2000 (camera).
 * onActivityResult turns the returned result into a file path and passes it to the previewer. The
 * camera's target path is kept in photoPath before launch and saved with the instance state, so
 * the result can still be matched after the activity is recreated.
 */
package com.valrinia.intelligenceschool.module.friendnews.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.util.PathUtil;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.ActionSheetDialog;
import com.valrinia.intelligenceschool.widget.select_pic_previewer.SelectPicturesPreviewer;

import java.io.File;

/**
 * 功能：发布动态 Activity
 */

public class PublishNewsActivity extends BaseBackActivity{

    private SelectPicturesPreviewer picturePreviewer; //图片添加预览控件

    /**
     * Starts as the bare image directory, and each camera launch replaces it with a timestamped
     * file inside that directory.
     */
    private String photoPath = PathUtil.getImageDir(); //拍照的图片路径

    @Override
    protected int getLayoutId() {
        return R.layout.friendnews_publish_activity;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored because the camera result carries no path, and this activity may be destroyed
        // while the camera is open.
        outState.putString("photo_path", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to the current value when the bundle lacks the key.
        photoPath = savedInstanceState.getString("photo_path", photoPath);
    }

    @Override
    protected void initView() {

        setCenterText(R.string.friendnews_publish);
        // The base class's right-hand toolbar icon acts as the submit button; its text view is set
        // INVISIBLE rather than GONE, so it still takes up its space.
        ivRight.setImageResource(R.drawable.icon_complete);
        ivRight.setOnClickListener(uploadClickListener);
        ivRight.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.INVISIBLE);

        picturePreviewer = (SelectPicturesPreviewer)findView(R.id.picPreViewer);
        picturePreviewer.setOnAddClickListener(addClickListener);
        picturePreviewer.init();
    }

    @Override
    protected void initData() {
        errorLayout.setErrorType(4);

    }

    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastHelper.showShortToast("uploading.....");
        }
    };

    //添加照片
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionSheetDialog dialog = new ActionSheetDialog(PublishNewsActivity.this);
            dialog.setListener(sourceListener);
            dialog.show();
        }
    };

    //照片来源监听
    private ActionSheetDialog.OnItemSelectListener sourceListener = new ActionSheetDialog.OnItemSelectListener() {
        @Override
        public void onItemSelected(int position) {
            if (position == 1) {
                // Below API 19 the generic ACTION_GET_CONTENT chooser is used, and from 19 on
                // ACTION_PICK over external image media. Both use request code 1000 and share one
                // result branch.
                if (Build.VERSION.SDK_INT < 19) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1000);
                }else{
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1000);
                }

            }else if(position == 2){
                // A millisecond timestamp gives each capture its own file name, so earlier photos
                // are not overwritten.
                photoPath = PathUtil.getImageDir() + System.currentTimeMillis() + ".jpg";
                Uri imageUri = Uri.fromFile(new File(photoPath));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to this file, which is why
                // the result branch for 2000 reads photoPath instead of the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 2000);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick or capture fails the RESULT_OK check, and nothing is added.
        if (requestCode == 1000 && resultCode ==RESULT_OK) {
            //从相册中选择图片,并显示
            Uri uri = data.getData();
            String path = uri.getPath();
            String imgPath;
            // Paths under "/storage" are used as they are. Any other URI goes through the content
            // resolver, and the data column of its first row is taken as the file path.
            if (!uri.getPath().isEmpty() && path.startsWith("/storage")) {
                imgPath = uri.getPath();
            } else {
                Cursor imgCursor = getContentResolver().query(uri, null,
                        null, null, null);
                // Only the first row of the query is read.
                imgCursor.moveToFirst();
                // The DATA column holds the image's file-system path, which the previewer takes in
                // place of a content URI.
                imgPath = imgCursor.getString(imgCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                imgCursor.close();
            }

            // Each successful pick adds one more path to the previewer.
            picturePreviewer.addPath(imgPath);
        }else if(requestCode == 2000 && resultCode ==RESULT_OK){
            //本地拍照后，在返回时显示
            picturePreviewer.addPath(photoPath);
        }

    }


}
