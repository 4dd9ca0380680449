/*
 * A single app-wide instance keeps the source path set by compress. setListener copies that path
 * and starts a worker thread that reads the image bounds, picks a power-of-two sample size,
 * decodes and writes a JPEG, then reports success or failure. Because the path is shared, compress
 * must be called right before setListener for each image.
 */
package com.valrinia.intelligenceschool.util.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：compress(path)指定图片，setListener(listener)开始在子线程压缩，结果在该子线程回调。
 * 按2的倍数缩小到长边不超过MAX_SIDE，按JPEG质量QUALITY写到缓存目录compress/下的新文件。
 */
public class FileCompressor
{
    private static final int MAX_SIDE = 1280;

    private static final int QUALITY = 80;

    /**
     * Created lazily under the class lock and kept for the life of the process.
     */
    private static FileCompressor instance;

    private final Context context;

    private String path;

    private FileCompressor(Context context)
    {
        // Keeping the application context means the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized FileCompressor getInstance(Context context)
    {
        if (instance == null) {
            instance = new FileCompressor(context);
        }
        return instance;
    }

    public FileCompressor compress(String path)
    {
        this.path = path;
        return this;
    }

    public void setListener(final CompressListener listener)
    {
        // Copying the path now means a later compress call cannot change which file this thread
        // reads.
        final String source = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File compressed;
                try {
                    compressed = compressImage(source);
                }
                catch (Exception e) {
                    // Any exception from decoding or writing is reported here, and success is then
                    // not called.
                    listener.onCompressFailure(e);
                    return;
                }
                // Both callbacks run on this worker thread, so a listener that touches views must
                // post to the main thread.
                listener.onCompressSuccess(compressed);
            }
        }).start();
    }

    private File compressImage(String source) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the width and height are read and no pixels are
        // allocated.
        BitmapFactory.decodeFile(source, options);
        // A missing or non-image file leaves no positive size, which is reported as an
        // IOException.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + source);
        }
        int sampleSize = 1;
        // Doubling stops once the long side divided by the sample size fits. For 4000x3000: 4000/2
        // = 2000 is still too big and 4000/4 = 1000 fits, so sampleSize is 4 and the result is
        // about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // Bounds-only mode must be switched off, or this second decode would also return no
        // bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source, options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + source);
        }

        File dir = new File(context.getCacheDir(), "compress");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The time prefix keeps names apart; "photo.png" becomes "<millis>_photo.png.jpg".
        File target = new File(dir, System.currentTimeMillis() + "_" + new File(source).getName() + ".jpg");
        FileOutputStream fos = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
        }
        finally {
            fos.close();
            // Recycled in finally so the decoded pixels are freed even if writing fails.
            bitmap.recycle();
        }
        return target;
    }

    /**
     * 压缩结果回调
     */
    public interface CompressListener
    {
        void onCompressSuccess(File compressed);

        void onCompressFailure(Throwable error);
    }
}
