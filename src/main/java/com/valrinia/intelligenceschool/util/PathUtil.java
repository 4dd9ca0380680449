/*
 * Resolves the app's photo, video and download directories, creating them on demand. It also turns
 * download URLs into file names and byte counts into readable sizes.
 */
package com.valrinia.intelligenceschool.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用目录（外部存储eleeda/下）及文件名、文件大小辅助方法
 */
public class PathUtil
{
    private static final String ROOT_DIR = "eleeda";

    /**
     * 拍照图片目录，以"/"结尾（调用方在后面拼文件名），不存在时创建
     */
    public static String getImageDir()
    {
        return getDir("image");
    }

    /**
     * 录制视频目录，以"/"结尾，不存在时创建
     */
    public static String getVideoDir()
    {
        return getDir("video");
    }

    private static String getDir(String name)
    {
        // Resolves to <external storage>/eleeda/<name>; mkdirs below also creates the eleeda
        // parent when it is missing.
        File dir = new File(new File(Environment.getExternalStorageDirectory(), ROOT_DIR), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 下载目录（应用外部文件目录download/）中的fileName，fileName为空时即下载目录本身
     */
    public static String getPath(Context context, String fileName)
    {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An empty fileName resolves to the directory itself.
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * 下载地址中的文件名：最后一个"/"之后，去掉"?"后的参数
     */
    public static String getFileName(String url)
    {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // Example: "a/b/app.apk?v=2" is cut to "a/b/app.apk" and then to "app.apk"; with no "/",
        // lastIndexOf gives -1 and the whole name is kept.
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * 文件大小（字节），文件不存在为0
     */
    public static long getFileSize(String path)
    {
        return new File(path).length();
    }

    /**
     * 可读的文件大小，如 512 B、12.5 KB、3.2 MB
     */
    public static String formatFileSize(long size)
    {
        // "#.#" keeps at most one decimal and drops a zero one, so 1536 gives "1.5 KB" and 1048576
        // gives "1 MB". The GB threshold 1024^3 = 1073741824 still fits in an int, so the
        // comparisons below do not overflow.
        DecimalFormat df = new DecimalFormat("#.#");
        if (size < 1024) {
            return size + " B";
        }
        else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + " KB";
        }
        else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + " MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + " GB";
    }
}
