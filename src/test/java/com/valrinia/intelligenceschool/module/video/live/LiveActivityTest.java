/*
 * Exercises the live camera screen reached from school 1's camera grid. watch logs in, builds the
 * grid, lays it out so view holders exist and clicks a camera. It returns the LiveActivity intent
 * rather than starting the screen, so each test can move the clock zone or change camera settings
 * first. localHour shifts the JVM default time zone so the local clock reads a chosen hour, and
 * restoreZone puts the original zone back after each test.
 */
package com.valrinia.intelligenceschool.module.video.live;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.video.ui.VideoListActivity;
import com.valrinia.intelligenceschool.module.video.ui.VideoListActivityTest;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.util.TimeZone;

import campus.server.VideoData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LiveActivityTest extends AppTestBase
{
    /**
     * This is captured when the test instance is created, before any test moves the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone()
    {
        // Without this, a shifted zone would carry over into later tests that read local time.
        TimeZone.setDefault(zone);
    }

    /** Moves the clock's time zone so that the local time is now about hour:00. */
    private static void localHour(int hour)
    {
        // These are the minutes elapsed since UTC midnight, from 0 to 1439.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        // The offset is kept within -720 to 719 minutes. For example, at 02:30 UTC utcMinute is
        // 150, and hour 10 gives floorMod(600 - 150 + 720, 1440) - 720 = 450, which is +07:30, so
        // local time reads 10:00.
        long offset = Math.floorMod(hour * 60 - utcMinute + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) offset * 60)));
    }

    /** Opens the camera at position of school 1's list as parent 2001 and returns the live screen's Intent. */
    private Intent watch(int position) throws Exception
    {
        startLoggedIn("13800000002");
        RecyclerView grid = Robolectric.buildActivity(VideoListActivity.class, VideoListActivityTest.schoolOne()).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() > position);
        // A fixed measure and layout create view holders; without them
        // findViewHolderForAdapterPosition has nothing to return.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return waitForStart(LiveActivity.class);
    }

    @Test
    public void theLiveScreenPlaysTheCameraSendsHeartbeatsAndClosesAtTheEndTime() throws Exception
    {
        localHour(10);
        Intent intent = watch(1);
        // The end time travels in the intent, and the screen later compares it with the clock as
        // it stands then.
        assertEquals("18:00", intent.getStringExtra("viewEnd"));
        // the playground (08:00-18:00) was opened at 10:00 and is still being watched at 19:00
        localHour(19);
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        SurfaceView surface = live.findViewById(R.id.surfaceView);
        // The player reports "playing" for the surface's holder once playback has started.
        waitFor(() -> "playing".equals(Player.getInstance().getState(surface.getHolder())));
        waitFor(live::isFinishing);
        assertEquals("视频已到关闭时间", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !server.store().video.heartbeats.isEmpty());
        VideoData.Heartbeat heartbeat = server.store().video.heartbeats.get(0);
        // The user, server, camera and school ids are joined into one string so any wrong field
        // shows in a single message.
        assertEquals("2001 1 10003 1", heartbeat.userId + " " + heartbeat.serverId + " " + heartbeat.cameraId + " " + heartbeat.schoolId);
    }

    @Test
    public void aHeartbeatGoesEveryGapAndTheScreenClosesAfterTheViewingTime() throws Exception
    {
        VideoData.Camera gate = server.store().video.cameras.get("4");
        // The camera keyed 4, opened through grid position 2, gets a gap of 2 and a viewing time
        // of 5, so the screen closes quickly after a countable number of heartbeats.
        gate.heartbeatGap = 2;
        gate.viewSeriesTime = 5;
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, watch(2)).setup().get();
        waitFor(live::isFinishing);
        assertEquals("网络繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());
        // one when the picture comes, then at seconds 2 and 4 of the 5
        waitFor(() -> server.store().video.heartbeats.size() >= 3);
        // Asserting exactly three after waiting for at least three catches any extra heartbeat
        // already recorded.
        assertEquals(3, server.store().video.heartbeats.size());
        assertTrue(server.store().video.sessions.size() > 0);
    }
}
