/*
 * Helpers that use the application context for display metrics and package version data, plus two
 * that need a caller's Context or Activity: one launches the system installer for an APK and one
 * dims an Activity window.
 */
package com.valrinia.intelligenceschool.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.WindowManager;

import com.valrinia.intelligenceschool.app.EleedaApplication;

import java.io.File;

/**
 * 尺寸转换、屏幕及应用版本相关的辅助方法
 */
public class DensityUtil
{
    /**
     * dp转px
     */
    public static float dpToPx(float dp)
    {
        // Scales by the display density, e.g. 10dp at density 3.0 gives 30.0px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                EleedaApplication.getAppContext().getResources().getDisplayMetrics());
    }

    /**
     * 屏幕高度（px）
     */
    public static float getScreenHeight()
    {
        // The pixel height from the current display metrics, returned as a float.
        return EleedaApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 当前应用的versionName，取不到时返回空字符串
     */
    public static String getVersionName()
    {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * 当前应用的versionCode，取不到时返回0
     */
    public static int getVersionCode()
    {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Both version getters read this PackageInfo and fall back to "" or 0 when it is null.
     */
    private static PackageInfo getPackageInfo()
    {
        Context context = EleedaApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 打开系统安装界面安装下载好的apk
     */
    public static void installApk(Context context, File apkFile)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileUriUtil.getUri(context, apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 设置窗口背景透明度（弹出popup时变暗，关闭时恢复1.0）
     */
    public static void setBackgroundAlpha(Activity activity, float alpha)
    {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha applies to the whole window; pass 1.0f to restore it.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
