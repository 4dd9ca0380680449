/*
 * Static media helpers. One sizes each TabLayout tab to its title width, one resolves a picked Uri
 * to a filesystem path, and one writes a Bitmap to disk as JPEG. Path resolution branches on API
 * level, then on document authority or Uri scheme, and every query branch goes through
 * queryDataColumn, which reads the DATA column of the first row. Each helper swallows its
 * exceptions, which show up as a null return or a printed stack trace.
 */
package com.valrinia.intelligenceschool.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class MediaUtils
{
    /**
     * 设置tablayout的tab布局样式，使tab宽度与标题文字宽度一致
     * @param tabs
     */
    public static void adjustTabLayoutPadding(final TabLayout tabs) {
        // The work is posted so it runs after the pending layout pass, when the tab views have
        // real widths to read.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The private tab strip field is read by reflection. If the field name does
                    // not exist, the exception is caught below and the tabs keep their default
                    // look.
                    Field mTabStrip = tabs.getClass().getDeclaredField("mTabStrip");
                    mTabStrip.setAccessible(true);
                    LinearLayout ll_tab = (LinearLayout) mTabStrip.get(tabs);
                    DensityUtil.dpToPx(10.0F);
                    for (int i = 0; i < ll_tab.getChildCount(); i++) {
                        View child = ll_tab.getChildAt(i);
                        Field mTextView = child.getClass().getDeclaredField("mTextView");
                        mTextView.setAccessible(true);

                        TextView mTextView2 = (TextView) mTextView.get(child);
                        child.setPadding(0, 0, 0, 0);

                        //tab宽度取标题文字宽度
                        int width = 0;
                        // Before layout the text view's width is 0, so it is measured with
                        // unspecified specs (0, 0) to get its natural width.
                        width = mTextView2.getWidth();
                        if (width == 0) {
                            mTextView2.measure(0, 0);
                            width = mTextView2.getMeasuredWidth();
                        }
                        //用margin设置tab左右间距
                        int margin = (child.getWidth()-width)/2;
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        params.width = width;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        child.setLayoutParams(params);

                        child.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 根据Uri获取文件绝对路径，解决Android4.4以上版本Uri转换
     *
     * @param context
     * @param imageUri
     */
    public static String getFilePathFromUri(Context context, Uri imageUri)
    {
        // From KitKat on, picker results can be document Uris, which need DocumentsContract
        // handling. Older versions query the Uri directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getFilePathFromDocumentUri(context, imageUri);
        }
        else {
            return getFilePathBelowKitKat(context, imageUri);
        }
    }

    private static String getFilePathBelowKitKat(Context context, Uri imageUri) {
        return queryDataColumn(context, imageUri, null, null);
    }

    @SuppressLint("NewApi")
    private static String getFilePathFromDocumentUri(Context context, Uri uri)
    {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // Media document ids have the form type:rowId, and the part after the colon is the
                // images table _ID. For example, "image:42" selects _ID=42.
                String[] selectionArgs = {id.split(":")[1]};
                filePath = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", selectionArgs);
            }
            else if (isDownloadsDocument(uri)) {
                // Only numeric download document ids are resolved; other ids give no path.
                try {
                    // The numeric id becomes the row id under the public downloads Uri. For
                    // example, id 17 becomes row 17.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    filePath = queryDataColumn(context, contentUri, null, null);
                }
                catch (NumberFormatException e) {
                    //非数字id时返回null
                }
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Other content Uris are asked for their DATA column directly.
            filePath = queryDataColumn(context, uri, null, null);
        }
        else if ("file".equals(uri.getScheme())) {
            // A file Uri already carries the path. Any other scheme falls through and returns
            // null.
            filePath = uri.getPath();
        }
        return filePath;
    }

    private static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        String filePath = null;
        // Only the DATA column is requested; MediaStore stores the absolute file path of the row
        // there.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                // Only the first matching row is read. An empty result leaves filePath null.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                    filePath = cursor.getString(columnIndex);
                }
            }
        }
        catch (Exception e) {
            //查询失败时返回null
        }
        finally {
            // Closing in finally releases the cursor whether the query found a row, found nothing
            // or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static String saveBitmap(Bitmap bitmap, String savePath)
    {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(savePath);
            // The image is always written as JPEG at quality 100, the highest setting, whatever
            // extension savePath has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return savePath;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // This is reached only after opening or closing the stream threw, so the caller gets null
        // instead of the path.
        return null;
    }
}
