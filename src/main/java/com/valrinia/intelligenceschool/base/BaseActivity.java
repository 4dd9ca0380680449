/*
 * Base for every screen. When it is created, it registers itself with ActivityStack and
 * RongManager, makes the status bar transparent and listens for a login-complete broadcast that
 * runs the LoginComplete hook. onDestroy undoes each of these. Permission results go through
 * EasyPermissions, which calls back onPermissionsGranted or onPermissionsDenied on the same
 * activity. A permanent denial leads to a dialog that sends the user to system settings.
 */
package com.valrinia.intelligenceschool.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.ActivityStack;
import com.valrinia.intelligenceschool.app.RongManager;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks
{
    /**
     * Created in onCreate and unregistered in onDestroy, so each activity instance has its own
     * receiver for its lifetime.
     */
    private LoginReceiver loginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        RongManager.getInstance().addActivity(this);

        setStatusBarTransparent();

        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter("action_login_complete");
        // Only broadcasts from senders that hold the named permission reach this receiver, and the
        // sender must use exactly the action string given here.
        registerReceiver(loginReceiver, filter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    /**
     * On Lollipop and later, the translucent flag is cleared and the content is laid out behind
     * the status bar, which is drawn in transparent colour. On KitKat, only the translucent flag
     * is set. Below KitKat, the window is left as it is.
     */
    private void setStatusBarTransparent()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The cast is unchecked and the type comes from the assignment target. A wrong target type
     * fails with ClassCastException at the caller's assignment, not here.
     */
    protected <T extends View> T findView(int resid)
    {
        return (T) findViewById(resid);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        ActivityStack.getInstance().finishActivity(this);
        RongManager.getInstance().removeActivity(this);

        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity with the matching permission lists.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, BaseActivity.this);
    }

    /**
     * Does nothing by default; subclasses override it to act on granted permissions.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {

    }

    @Override
    public void onPermissionsDenied(final int requestCode, @NonNull List<String> perms)
    {
        Log.d(BaseActivity.this.getClass().getSimpleName(), "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // The settings dialog appears only when at least one denied permission is marked "don't
        // ask again". Other denials are only logged.
        if (EasyPermissions.somePermissionPermanentlyDenied(BaseActivity.this, perms)) {
            String message = getString(R.string.rationale_ask_again);

            // Request codes 123 and 125 to 128 each choose a message that names the missing
            // permission groups. Any other code keeps the generic rationale_ask_again text.
            switch (requestCode) {
                case 123:
                    message = "应用程序运行缺少必要的权限(位置、存储、电话权限)，请前往设置页面打开";
                    break;
                case 125:
                    message = "应用程序运行缺少必要的权限(存储权限)，请前往设置页面打开";
                    break;
                case 126:
                    message = "应用程序运行缺少必要的权限(相机、存储权限)，请前往设置页面打开";
                    break;
                case 127:
                    message = "应用程序运行缺少必要的权限(电话权限)，请前往设置页面打开";
                    break;
                case 128:
                    message = "应用程序运行缺少必要的权限(相机、麦克风、存储权限)，请前往设置页面打开";
                    break;
            }

            // The dialog offers to open this app's system settings, and request code 120 marks the
            // result when the user comes back from there.
            new AppSettingsDialog.Builder(BaseActivity.this)
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setRationale(message)
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel))
                    .setRequestCode(120)
                    .build()
                    .show();
        }
    }

    /**
     * Called on the main thread for each login-complete broadcast received while the activity is
     * alive. The default does nothing.
     */
    protected void LoginComplete()
    {

    }

    /**
     * A non-static inner class, so it can call the enclosing activity's LoginComplete hook.
     */
    class LoginReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LoginComplete();
        }
    }
}
