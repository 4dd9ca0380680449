package com.valrinia.intelligenceschool.util.avatar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import com.valrinia.intelligenceschool.app.EleedaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 默认头像生成器：无头像的用户/群组，用名称首字在彩色圆底上生成头像图片，返回其file:// Uri字符串
 */
public class AvatarGenerator
{
    private static final int SIZE = 120;

    private static final int[] COLORS = {
            0xFF63B225, 0xFF3D9BF0, 0xFFF5A623, 0xFFE9573F, 0xFF8E6FD8, 0xFF2BB5A4
    };

    /**
     * 同一名称和id只生成一次，之后直接返回已生成的文件
     */
    public static String generate(String name, String id)
    {
        // A null or empty name draws no text, only the circle.
        String text = TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
        // The key joins the id with the hex hash of the name, so a renamed user gets a new file.
        // String.valueOf turns a null id or name into "null" instead of throwing.
        String key = String.valueOf(id) + "_" + Integer.toHexString(String.valueOf(name).hashCode());
        File dir = new File(EleedaApplication.getAppContext().getFilesDir(), "avatar");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, key + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // % can give a negative result for a negative hash; abs maps it into 0..5, and the
            // same key always gets the same colour.
            paint.setColor(COLORS[Math.abs(key.hashCode() % COLORS.length)]);
            canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(SIZE / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative and descent positive, so subtracting their mean moves the
            // baseline down until the glyph box is centred. If ascent were -46 and descent 12, y
            // would be 60 + 17 = 77.
            canvas.drawText(text, SIZE / 2f, SIZE / 2f - (fm.ascent + fm.descent) / 2, paint);
            boolean saved = false;
            try {
                FileOutputStream fos = new FileOutputStream(file);
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // The bitmap is needed only to write the file, so its memory is freed right away.
            bitmap.recycle();
            if (!saved) {
                // Removing a partly written file lets the next call draw the image again instead
                // of finding a broken cached file.
                file.delete();
            }
        }
        return Uri.fromFile(file).toString();
    }
}
