/*
 * Reads every external image from the system media store, attaches its thumbnail path, groups
 * images by folder and keeps the result for reuse. loadBuckets is the entry point: it runs
 * queryBuckets, which first builds an id-to-thumbnail map with queryThumbnails and then walks the
 * image rows. The single instance holds the cached list until release discards it.
 */
package com.valrinia.intelligenceschool.module.media_pic.b;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valrinia.intelligenceschool.entity.choose_pic.ImageBucket;
import com.valrinia.intelligenceschool.entity.choose_pic.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取本地图片，按文件夹分组并缓存
 */
public class ImageRepository {

    private static ImageRepository instance;

    private Context context;

    /**
     * 上次读取的结果，release 后丢弃
     */
    private List<ImageBucket> buckets;

    private ImageRepository(Context context) {
        this.context = context;
    }

    /**
     * The context given on the first call is kept; later contexts are not used.
     */
    public static synchronized ImageRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ImageRepository(context);
        }
        return instance;
    }

    /**
     * 释放缓存的图片列表
     */
    public static synchronized void release() {
        // Dropping the instance discards its cached buckets, so the next getInstance starts empty
        // and the next loadBuckets queries again.
        instance = null;
    }

    /**
     * 按文件夹返回图片（最新的在前）；refresh 为 true 时重新查询媒体库，否则使用已有结果
     */
    public List<ImageBucket> loadBuckets(boolean refresh) {
        // The first call always queries. Later calls return the same list object unless refresh is
        // true.
        if (buckets == null || refresh) {
            buckets = queryBuckets();
        }
        return buckets;
    }

    private List<ImageBucket> queryBuckets() {
        ContentResolver resolver = context.getContentResolver();
        // Thumbnails are read first so that each image row can look up its thumbnail path by id.
        Map<String, String> thumbnails = queryThumbnails(resolver);
        // Insertion order keeps folders in the order of their newest image, since rows arrive
        // newest first. For example, rows A(X), B(Y), C(X) give folder X with [A, C], then folder
        // Y with [B].
        Map<String, ImageBucket> bucketMap = new LinkedHashMap<>();

        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor yields an empty folder list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the columns array: id, path, bucket id, bucket name.
                String id = cursor.getString(0);
                String path = cursor.getString(1);
                String bucketId = cursor.getString(2);
                ImageBucket bucket = bucketMap.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    // The folder name is taken from the first row seen for that bucket id.
                    bucket.bucketName = cursor.getString(3);
                    bucket.imageList = new ArrayList<>();
                    bucketMap.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = id;
                item.sourcePath = path;
                // Null when the media store has no thumbnail for this id; ImageLoader then falls
                // back to sourcePath.
                item.thumbnailPath = thumbnails.get(id);
                // 图片在所属文件夹列表中的位置，选择页面按它取回图片
                item.listPosition = bucket.imageList.size();
                bucket.imageList.add(item);
                // Updated after each add, so count ends equal to the number of images in the
                // folder.
                bucket.count = bucket.imageList.size();
            }
            cursor.close();
        }
        return new ArrayList<>(bucketMap.values());
    }

    /**
     * 图片 id 对应的系统缩略图路径
     */
    private Map<String, String> queryThumbnails(ContentResolver resolver) {
        Map<String, String> thumbnails = new HashMap<>();
        String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // If an image id has several thumbnail rows, the last one read wins.
                thumbnails.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
        return thumbnails;
    }
}
