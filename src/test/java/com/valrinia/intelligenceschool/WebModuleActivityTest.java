package com.valrinia.intelligenceschool;

import android.webkit.WebView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.module.main.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.valrinia.intelligenceschool.module.roundlocation.OrganizationDetailActivityTest.openHomeModule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebModuleActivityTest extends AppTestBase
{
    @Test
    public void aWebModuleOpensItsPageUnderItsTitle() throws Exception
    {
        MainActivity main = startLoggedIn("13800000001");
        openHomeModule(main, "teacherMoral");
        WebModuleActivity web = Robolectric.buildActivity(WebModuleActivity.class, waitForStart(WebModuleActivity.class)).setup().get();
        assertEquals("德育管理", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("https://www.campus.example/moral/teacher.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
