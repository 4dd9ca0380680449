/*
 * Walks the demo screens under Robolectric, building each activity from the Intent the previous
 * one queued. The first test goes from the demo menu to the VOD player and opens the camera list
 * for a result. It then returns the chosen rtsp URI and checks the total time the player shows.
 * The second test builds the file player and DNetSDK screens, then picks a live camera from a list
 * opened directly.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DemosActivityTest extends AppTestBase
{
    @Test
    public void theVodDemoPlaysARecordChosenFromTheCameraList()
    {
        DemosActivity demos = Robolectric.buildActivity(DemosActivity.class).setup().get();
        demos.findViewById(R.id.vodButton).performClick();
        // The click only queues the Intent; the test builds the VOD screen from it itself.
        Intent vodIntent = shadowOf(demos).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), vodIntent.getComponent().getClassName());

        VodPlayerActivity vod = Robolectric.buildActivity(VodPlayerActivity.class, vodIntent).setup().get();
        vod.findViewById(R.id.cameraSelectButton).performClick();
        // The same request Intent is reused at receiveResult so the VOD screen can match the
        // result to its pending request.
        Intent pick = shadowOf(vod).getNextStartedActivityForResult().intent;
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, pick).setup().get();
        list.findViewById(R.id.playbackRecordButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(shadowOf(list).getResultIntent().getStringExtra("CameraInfo").startsWith("rtsp://"));

        shadowOf(vod).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // A total of 00:10:00 shows that the chosen record was loaded into the player.
        assertEquals("00:10:00", ((TextView) vod.findViewById(R.id.totalTimeView)).getText().toString());
    }

    @Test
    public void theFileDemoAndTheLiveCameraListOpen()
    {
        FilePlayerActivity file = Robolectric.buildActivity(FilePlayerActivity.class).setup().get();
        assertEquals("00:00:00", ((TextView) file.findViewById(R.id.totalTimeView)).getText().toString());
        // Passes as long as setup completes without throwing.
        Robolectric.buildActivity(DNetSDKActivity.class).setup();

        // Opened directly with ActivityName 0 instead of from a player's button click.
        Intent live = new Intent(RuntimeEnvironment.getApplication(), CameraListActivity.class).putExtra("ActivityName", 0);
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, live).setup().get();
        list.findViewById(R.id.rtspCameraButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(shadowOf(list).getResultIntent().getStringExtra("CameraInfo").startsWith("rtsp://"));
    }
}
