/*
 * Follows the camera module from the home screen to the school list and on to the camera grid as a
 * parent. names forces a layout and reads the name label of every row, so each list can be
 * compared as plain strings. Each screen is built by hand from the intent recorded by
 * waitForStart.
 */
package com.valrinia.intelligenceschool.module.video.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class VideoSchoolListActivityTest extends AppTestBase
{
    static List<String> names(RecyclerView list)
    {
        // Every row must fit inside the 1000 by 4000 layout for each position to have a view
        // holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    @Test
    public void pickingASchoolListsTheCamerasOfTheChildsClassAndSchool() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        RecyclerView modules = main.findViewById(R.id.recyclerViewModule);
        waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        modules.measure(0, 0);
        modules.layout(0, 0, 1000, 4000);
        int camera = 0;
        // The module grid follows the order of the session's home module list, so the camera
        // module's index is found by its code; if no module matches, get throws once the index
        // passes the end.
        while (!"camera".equals(UserSession.getInstance().getHomeModules().get(camera).code)) {
            camera++;
        }
        modules.findViewHolderForAdapterPosition(camera).itemView.performClick();

        // waitForStart returns the recorded intent, and the screen is then built from it.
        VideoSchoolListActivity schools = Robolectric.buildActivity(VideoSchoolListActivity.class, waitForStart(VideoSchoolListActivity.class)).setup().get();
        RecyclerView schoolList = schools.findViewById(R.id.recyclerView);
        waitFor(() -> schoolList.getAdapter() != null);
        assertEquals(Arrays.asList("阳光实验小学"), names(schoolList));
        schoolList.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent intent = waitForStart(VideoListActivity.class);
        // The school list passes school 1 on to the camera grid.
        assertEquals("1", intent.getStringExtra("schoolId"));
        VideoListActivity cameras = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        RecyclerView grid = cameras.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // The grid lists the cameras of the child's class and of the school, in the order the
        // server returns them.
        assertEquals(Arrays.asList("一年级一班教室", "操场", "学校大门"), names(grid));
        assertEquals("阳光实验小学", ((TextView) cameras.findViewById(R.id.tvTitle)).getText().toString());
    }
}
