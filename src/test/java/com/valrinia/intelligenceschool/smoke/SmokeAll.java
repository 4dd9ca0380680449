package com.valrinia.intelligenceschool.smoke;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valrinia.intelligenceschool.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SmokeAll extends AppTestBase
{
    @Test
    public void all() throws Exception
    {
        startLoggedIn(System.getProperty("smoke.account", "13800000001"));
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES);
        for (ActivityInfo a : info.activities) {
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(a.name);
                Robolectric.buildActivity(cls).setup();
                waitFor(() -> true);
                System.out.println("SMOKE OK " + a.name);
            } catch (Throwable t) {
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                String where = "";
                for (StackTraceElement e : c.getStackTrace()) {
                    if (e.getClassName().startsWith("com.valrinia") || e.getClassName().startsWith("com.mobile")) { where = e.toString(); break; }
                }
                System.out.println("SMOKE FAIL " + a.name + " :: " + c + " @ " + where);
            }
        }
    }
}
