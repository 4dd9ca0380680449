/*
 * Looks up a video in the MediaStore by its file path and returns the system mini thumbnail, or
 * null when no row matches. The lookup query uses the context's resolver, while the thumbnail is
 * fetched through the cr argument.
 */
package com.valrinia.intelligenceschool.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

public class VideoUtils
{
    public static Bitmap getVideoThumbnail(Context context, ContentResolver cr, String VideoPath) {
        String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };
        String[] selectionArgs = { VideoPath };
        String where = MediaStore.Video.Media.DATA + " = ?";
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,projection, where, selectionArgs, null);
        // A null cursor or zero rows means the path is not indexed, so there is no id to request a
        // thumbnail for.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        int videoId = 0;
        if (cursor.moveToFirst()) {
            int id_index = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int videoPath_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            // If several rows share the path, the loop leaves videoId holding the id of the last
            // row.
            do {
                videoId = cursor.getInt(id_index);
                cursor.getString(videoPath_index);
            } while (cursor.moveToNext());
        }
        cursor.close();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        // RGB_565 uses 2 bytes per pixel instead of 4. This halves the thumbnail's memory but
        // drops alpha and reduces colour depth.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
        return bitmap;
    }
}
