/*
 * schoolOne builds the intent that opens school 1's camera grid the way the school list would. The
 * test checks that tapping a camera outside its viewing hours toasts those hours. It first moves
 * the classroom camera's window two hours ahead of now, before the grid loads, so the camera
 * counts as closed.
 */
package com.valrinia.intelligenceschool.module.video.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.VideoChildData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import campus.server.VideoData;

import static org.junit.Assert.assertEquals;

public class VideoListActivityTest extends AppTestBase
{
    /** What the school list gives the camera list of school 1 for parent 2001 (child 3001 in class 101). */
    public static Intent schoolOne()
    {
        // The child list carries only the class and user ids of a single child.
        VideoChildData child = new VideoChildData();
        child.classId = "101";
        child.userId = "3001";
        ArrayList<VideoChildData> children = new ArrayList<>();
        children.add(child);
        return new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("schoolId", "1").putExtra("schoolName", "阳光实验小学").putExtra("childList", children);
    }

    @Test
    public void aClosedCameraShowsItsHours() throws Exception
    {
        startLoggedIn("13800000002");
        // the classroom opens for one minute two hours from now, so it is closed now
        VideoData.Camera classroom = server.store().video.cameras.get("1");
        // Start and end are both set to the local HH:mm 7,200,000 ms ahead; at 09:15, for example,
        // both become 11:15, so the current time lies outside the window.
        classroom.viewStart = classroom.viewEnd = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 7200000));
        RecyclerView grid = Robolectric.buildActivity(VideoListActivity.class, schoolOne()).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        grid.measure(0, 0);
        // Layout gives the grid view holders so the first row can be clicked.
        grid.layout(0, 0, 1000, 4000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The expected text is built from the same fields, so it follows whatever time was set
        // above.
        assertEquals("该摄像头开放的时间为: " + classroom.viewStart + "-" + classroom.viewEnd, ShadowToast.getTextOfLatestToast());
    }
}
