/*
 * Loads local image files into ImageViews through Glide, either as cropped thumbnails for grids or
 * as whole images fitted to the view, through one shared instance.
 */
package com.valrinia.intelligenceschool.module.media_pic.b;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;

import java.io.File;

/**
 * 本地图片加载
 */
public class ImageLoader {

    private static ImageLoader instance;

    private Context context;

    private ImageLoader(Context context) {
        // Keeps the application context so the shared instance does not hold on to the activity it
        // was first created from.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns one shared instance; the context passed on later calls is not used.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * 把本地图片显示到 imageView：thumbnail 为 true 时显示缩略图（没有缩略图时用原图裁剪），否则显示原图
     */
    public void display(ImageView imageView, String thumbnailPath, String sourcePath, boolean thumbnail) {
        if (thumbnail) {
            // An empty or null thumbnail path falls back to the source file. For example, an image
            // without a system thumbnail is loaded from its full file and cropped to fill the
            // cell.
            String path = TextUtils.isEmpty(thumbnailPath) ? sourcePath : thumbnailPath;
            Glide.with(context)
                    .load(new File(path))
                    .centerCrop()
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(imageView);
        } else {
            // The full image is scaled to fit without cropping and shows no placeholder while
            // loading.
            Glide.with(context)
                    .load(new File(sourcePath))
                    .fitCenter()
                    .error(R.drawable.default_error_image_homework)
                    .into(imageView);
        }
    }
}
