/*
 * Drives the notice-attachment flow through its screens under Robolectric. A logged-in session
 * opens the first home module, then the second notice in that list, then the notice's only
 * attachment, and finally presses download on the attachment screen. Each screen is built from the
 * intent the previous click started, so the steps must run in this order. The test ends by
 * comparing the saved file's bytes with the bytes the server's store holds for that attachment.
 */
package com.valrinia.intelligenceschool.module.homework.ui;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.announcement.ui.AnnouncementActivity;
import com.valrinia.intelligenceschool.module.announcement.ui.AnnouncementDetailActivity;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AttachmentActivityTest extends AppTestBase
{
    @Test
    public void aNoticeAttachmentDownloadsToAFile() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        RecyclerView modules = main.findViewById(R.id.recyclerViewModule);
        // The module list fills asynchronously, so the test polls until the adapter exists and has
        // rows before it clicks one.
        waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        rowAt(modules, 0).performClick();
        // waitForStart yields the intent the clicked row launched, and building the activity from
        // it keeps the extras the next screen reads.
        AnnouncementActivity notices = Robolectric.buildActivity(AnnouncementActivity.class, waitForStart(AnnouncementActivity.class)).setup().get();
        RecyclerView rows = notices.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rowAt(rows, 1).performClick();
        AnnouncementDetailActivity detail = Robolectric.buildActivity(AnnouncementDetailActivity.class, waitForStart(AnnouncementDetailActivity.class)).setup().get();
        RecyclerView attachments = detail.findViewById(R.id.attachmentRecyclerView);
        waitFor(() -> attachments.getAdapter().getItemCount() == 1);
        rowAt(attachments, 0).performClick();

        AttachmentActivity attachment = Robolectric.buildActivity(AttachmentActivity.class, waitForStart(AttachmentActivity.class)).setup().get();
        TextView download = attachment.findViewById(R.id.tvDownload);
        assertEquals("调课安排.txt", ((TextView) attachment.findViewById(R.id.tvFileName)).getText().toString());
        assertEquals("下载", download.getText().toString());
        download.performClick();
        // The label changes from 下载 to 打开 once the download has finished, so this wait also means
        // the file has been written.
        waitFor(() -> "打开".contentEquals(download.getText()));
        // The file is expected under the app's external Downloads directory as schedule.txt, which
        // is the last segment of the store key read below, rather than the display name checked
        // above.
        File file = new File(attachment.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "schedule.txt");
        assertArrayEquals(server.store().files.get("notice/8001/schedule.txt"), Files.readAllBytes(file.toPath()));
    }

}
