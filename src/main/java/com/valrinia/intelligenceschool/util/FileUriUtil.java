/*
 * Builds Uris for files that other apps can open, choosing the form by platform level, and changes
 * file mode bits by running the chmod command.
 */
package com.valrinia.intelligenceschool.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * 文件Uri辅助类：7.0及以上通过FileProvider（authority为"包名.fileprovider"）生成content://Uri
 */
public class FileUriUtil
{
    /**
     * 取文件的Uri，7.0以下为file://，7.0及以上为FileProvider的content://
     */
    public static Uri getUri(Context context, File file)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider throws IllegalArgumentException if the file lies outside the paths
            // configured for that authority.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 修改文件权限，如chmod("777", path)
     */
    public static void chmod(String mode, String path)
    {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"chmod", mode, path});
            try {
                // Closing stdin here, and stdout and stderr in finally, releases the process's
                // pipes; waitFor blocks the caller until chmod exits.
                process.getOutputStream().close();
                process.waitFor();
            }
            finally {
                process.getInputStream().close();
                process.getErrorStream().close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
