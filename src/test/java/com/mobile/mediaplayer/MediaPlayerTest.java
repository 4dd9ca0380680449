/*
 * Plays URIs through the players MediaPlayerFactory builds and reads back, through
 * Player.getInstance().getState, the state recorded for this test's SurfaceView holder. A live URI
 * plays and stops but refuses pause with code 2. A recorded-clip URI and a local file both go
 * through start, pause, resume and stop via playPauseResumeStop.
 */
package com.mobile.mediaplayer;

import android.net.Uri;
import android.view.SurfaceView;

import com.mobile.error.PlayerException;
import com.valrinia.intelligenceschool.AppTestBase;

import org.MediaPlayer.PlayM4.Player;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MediaPlayerTest extends AppTestBase
{
    /**
     * JUnit makes a new test instance for each method, so each test gets its own surface and
     * holder.
     */
    private final SurfaceView surface = new SurfaceView(RuntimeEnvironment.getApplication());

    private String onSurface()
    {
        return Player.getInstance().getState(surface.getHolder());
    }

    /** start, pause, resume and stop as the player stand-in sees them. */
    private void playPauseResumeStop(MediaPlayer player) throws Exception
    {
        player.start(surface);
        assertEquals("playing", onSurface());
        player.pause();
        assertEquals("paused", onSurface());
        player.resume();
        assertEquals("playing", onSurface());
        player.stop();
        // Null means the player no longer has any state recorded for this holder once stop has
        // run.
        assertNull(onSurface());
    }

    @Test
    public void aLiveStreamPlaysItsFirstFrameAndCannotPause() throws Exception
    {
        MediaPlayer live = MediaPlayerFactory.createMediaPlayer(Uri.parse("rtsp://127.0.0.1:554/vms/realplay/10001?streamType=1"));
        live.start(surface);
        assertEquals("playing", onSurface());
        // The player's own state is 1 while playing and 0 after stop, as the asserts here and
        // below show.
        assertEquals(1, live.getState());
        try {
            live.pause();
            fail();
        } catch (PlayerException e) {
            assertTrue(e.getMessage().endsWith("ErrorCode: 2"));
        }
        live.stop();
        assertNull(onSurface());
        assertEquals(0, live.getState());
    }

    @Test
    public void aRecordPlaysBackPausesResumesAndStops() throws Exception
    {
        // The query after the path carries start and end times 3,600,000 ms apart, followed by
        // device credentials.
        playPauseResumeStop(MediaPlayerFactory.createMediaPlayer(Uri.parse(
                "rtsp://127.0.0.1:554/vod/|&starttime=1700000000000&endtime=1700003600000&devicename=admin&devicepassword=12345")));
    }

    @Test
    public void aLocalFilePlaysPausesResumesAndStops() throws Exception
    {
        // A real, empty temporary file, removed when the JVM exits, gives the file URI something
        // to point at.
        File file = File.createTempFile("clip", ".mp4");
        file.deleteOnExit();
        playPauseResumeStop(MediaPlayerFactory.createMediaPlayer(Uri.fromFile(file)));
    }
}
