/*
 * Logs in as the staff account, opens the apply statistics entry from a bottom tab, renders the
 * progress ring and checks that tapping the first row starts the detail screen.
 */
package com.valrinia.intelligenceschool.module.applystatistics.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.applystatistics.ui.ApplyStatisticsActivity;
import com.valrinia.intelligenceschool.module.applystatistics.ui.ApplyStatisticsDetailActivity;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class ApplyStatisticsActivityTest extends AppTestBase
{
    @Test
    public void theStatisticsRowsOpenTheirDetail() throws Exception
    {
        MainActivity main = startLoggedIn("13800000004");
        main.findViewById(R.id.nav_item_d).performClick();
        // The tab's content is inflated after the click, so the entry is polled until it exists.
        waitFor(() -> main.findViewById(R.id.tvApplyStatistics) != null);
        main.findViewById(R.id.tvApplyStatistics).performClick();
        ApplyStatisticsActivity statistics = startNext(ApplyStatisticsActivity.class);
        // the progress ring draws its label
        statistics.findViewById(R.id.roundProgress).draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        ListView rows = statistics.findViewById(R.id.listView);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertNotNull(waitForStart(ApplyStatisticsDetailActivity.class));
    }
}
