package com.valrinia.intelligenceschool.module.score;

import android.webkit.WebView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ScoreActivityTest extends AppTestBase
{
    @Test
    public void theScoreModuleOpensAPageThatThePlaceholderKeyLeavesBlank() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        ScoreActivity score = openHomeModule(main, "studentScore", ScoreActivity.class);
        // the token is encrypted with "AES_KEY_PLACEHOLDER", not a valid AES key: no address is built
        assertNull(shadowOf((WebView) score.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
