/*
 * Downloads an image over HTTP into a Bitmap, and writes a Bitmap as a JPEG into the public
 * Pictures directory. After writing, it asks the media scanner to index the file so gallery apps
 * can list it.
 */
package com.valrinia.intelligenceschool.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载及保存到相册
 */
public class UriUtils
{
    /**
     * 下载图片（需在子线程调用），无法解码时返回null
     */
    public static Bitmap loadBitmap(String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            in = connection.getInputStream();
            // decodeStream returns null when the data cannot be decoded as an image; an HTTP error
            // status instead makes getInputStream throw.
            return BitmapFactory.decodeStream(in);
        }
        finally {
            // The stream and the connection are released whether decoding succeeds or throws.
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }

    /**
     * 保存到系统相册目录（Pictures）并通知媒体库，返回保存的文件路径
     */
    public static String saveBitmapToAlbum(Context context, Bitmap bitmap) throws IOException
    {
        if (bitmap == null) {
            // Throwing IOException puts a missing image on the same error path as a failed write.
            throw new IOException("no bitmap to save");
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each save gets a new name from the current time in milliseconds.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        finally {
            fos.close();
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        // The scan broadcast makes the new file appear in gallery apps.
        context.sendBroadcast(intent);
        return file.getAbsolutePath();
    }
}
