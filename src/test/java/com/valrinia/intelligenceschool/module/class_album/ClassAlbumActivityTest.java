/*
 * Tests the class album, which groups the photo files in PathUtil's image directory by day with
 * the newest day first, and the edit icon that leads to the upload screen.
 */
package com.valrinia.intelligenceschool.module.class_album;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.util.PathUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;

public class ClassAlbumActivityTest extends AppTestBase
{
    private void photo(String name, String taken) throws Exception
    {
        // Creates an empty file and sets its modification time from taken, parsed as yyyy-MM-dd
        // HH:mm in the default time zone; the day grouping in the test rests on that timestamp.
        File file = new File(PathUtil.getImageDir(), name);
        file.createNewFile();
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(taken).getTime());
    }

    @Test
    public void theAlbumListsPhotosByDay() throws Exception
    {
        // Three photos fall on two days, one on the earlier day and two on the later, so two day
        // groups are expected.
        photo("1.jpg", "2024-09-20 09:00");
        photo("2.jpg", "2024-09-21 10:00");
        photo("3.jpg", "2024-09-21 15:00");
        ClassAlbumActivity album = Robolectric.buildActivity(ClassAlbumActivity.class).setup().get();
        RecyclerView days = album.findViewById(R.id.recyclerView);
        // Measured at an exact width of 1080 with an unspecified height, then laid out 4000 tall
        // so both day rows get view holders; findViewHolderForAdapterPosition returns null for
        // rows that are not laid out.
        days.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        days.layout(0, 0, 1080, 4000);
        assertEquals(2, days.getAdapter().getItemCount());
        View newest = days.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2024-09-21", ((TextView) newest.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(2, ((RecyclerView) newest.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        View older = days.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2024-09-20", ((TextView) older.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(1, ((RecyclerView) older.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void theEditIconOpensTheUploadScreen() throws Exception
    {
        ClassAlbumActivity album = Robolectric.buildActivity(ClassAlbumActivity.class).setup().get();
        album.findViewById(R.id.ivRight).performClick();
        ClassAlbumUploadActivity upload = startNext(ClassAlbumUploadActivity.class);
        upload.findViewById(R.id.ivRight).performClick();
        // The upload screen's icon shows the uploading toast, whose text is matched exactly, all
        // five dots included.
        assertEquals("uploading.....", ShadowToast.getTextOfLatestToast());
    }
}
