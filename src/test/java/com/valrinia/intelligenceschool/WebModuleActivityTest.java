/*
 * Logs in as a seeded teacher, presses the home module with code teacherMoral, and checks that the
 * web screen shows the module's title and that its WebView last loaded the module's page.
 */
package com.valrinia.intelligenceschool;

import android.webkit.WebView;

import com.valrinia.intelligenceschool.module.main.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebModuleActivityTest extends AppTestBase
{
    @Test
    public void aWebModuleOpensItsPageUnderItsTitle() throws Exception
    {
        MainActivity main = startLoggedIn("13800000001");
        WebModuleActivity web = openHomeModule(main, "teacherMoral", WebModuleActivity.class);
        assertEquals("德育管理", text(web, R.id.tvTitle));
        assertEquals("https://www.campus.example/moral/teacher.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
