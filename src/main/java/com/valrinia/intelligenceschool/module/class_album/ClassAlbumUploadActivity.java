/*
 * Lets the user gather photos for the class album. Tapping the previewer's add tile opens an
 * ActionSheetDialog. Item 1 starts a gallery pick with request code 1000, and item 2 starts a
 * camera capture into a timestamped file with request code 2000. onActivityResult turns each
 * successful result into a file path and adds it to SelectPicturesPreviewer. currentPhotoPath
 * links the camera launch to its result, and it is saved and restored with instance state so it
 * survives the activity being recreated while the camera is in front. The completion icon only
 * shows a toast.
 */
package com.valrinia.intelligenceschool.module.class_album;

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
 * 上传照片的界面
 */

public class ClassAlbumUploadActivity extends BaseBackActivity {

    /**
     * Starts as the photo directory; each camera pick appends a millisecond-timestamped name, such
     * as "1700000000000.jpg", to the directory.
     */
    private String currentPhotoPath = PathUtil.getImageDir();

    /**
     * The previewer holds the chosen file paths, and both result branches of onActivityResult add
     * to it.
     */
    private SelectPicturesPreviewer picPreviewer;


    @Override
    protected void initView() {
        setCenterText(R.string.class_ablum);

        ivRight.setImageResource(R.drawable.complete_icon);
        ivRight.setOnClickListener(uploadClickListener);
        ivRight.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.INVISIBLE);

        picPreviewer = (SelectPicturesPreviewer) findView(R.id.picPreViewer);
        picPreviewer.setOnAddClickListener(addClickListener);

        picPreviewer.init();
    }

    @Override
    protected void initData() {
        errorLayout.setErrorType(4);
    }

    /**
     * Tapping the completion icon shows a short toast, and nothing else is done with the selected
     * paths here.
     */
    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastHelper.showShortToast("uploading.....");
        }
    };

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog routes the user's choice to pickListener, which decides between gallery
            // and camera by item index.
            final ActionSheetDialog dialog = new ActionSheetDialog(ClassAlbumUploadActivity.this);
            dialog.setListener(pickListener);
            dialog.show();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.class_album_upload_activity;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "photo_path" must match the key read back in onRestoreInstanceState.
        outState.putString("photo_path", currentPhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The current value is used as the default, so a missing key leaves the path unchanged.
        currentPhotoPath = savedInstanceState.getString("photo_path", currentPhotoPath);
    }

    private ActionSheetDialog.OnItemSelectListener pickListener = new ActionSheetDialog.OnItemSelectListener() {

        @Override
        public void onItemSelected(int itemIndex) {
            // Below API 19 the gallery is opened with ACTION_GET_CONTENT, and from 19 on with
            // ACTION_PICK on external images. Both use request code 1000, so onActivityResult
            // handles them the same way.
            if (itemIndex == 1) {
                Intent intent;
                if (Build.VERSION.SDK_INT < 19) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1000);
                } else {
                    intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1000);
                }
            } else if (itemIndex == 2) {
                // The timestamp name is appended directly to the directory string, for example the
                // directory plus "1700000000000.jpg". It is stored before the launch because the
                // capture result does not carry the path back.
                currentPhotoPath = PathUtil.getImageDir() + System.currentTimeMillis() + ".jpg";

                // The file Uri is passed as EXTRA_OUTPUT so the camera writes the picture to
                // exactly the path recorded above.
                Uri originUri = Uri.fromFile(new File(currentPhotoPath));
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, originUri);
                startActivityForResult(imageCaptureIntent, 2000);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1000: picked from gallery, 2000: taken with camera
        if (requestCode == 1000
                && resultCode == RESULT_OK) {
            // For a gallery pick, the result intent's data Uri identifies the chosen image.
            Uri uri = data.getData();

            String filePath = null;
            String str = uri.getPath();
            // Paths not under /storage are resolved through the content resolver, and the data
            // column of the first row is read as the file path.
            if (uri.getPath().isEmpty() || !str.startsWith("/storage")) {
                Cursor cursor = getContentResolver().query(uri, null,null,null,null);
                cursor.moveToFirst();
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.close();
            } else {
                // A path starting with /storage is already treated as a file path and used as is.
                filePath = uri.getPath();
            }

            // Both gallery branches add a single path per pick.
            picPreviewer.addPath(filePath);
        } else if (requestCode == 2000
                && resultCode == RESULT_OK) {
            // The camera result is read from the path recorded at launch, or from the restored one
            // if the activity was recreated. Cancelled results and any other request codes fall
            // through and add nothing.
            picPreviewer.addPath(currentPhotoPath);
        }
    }

}
