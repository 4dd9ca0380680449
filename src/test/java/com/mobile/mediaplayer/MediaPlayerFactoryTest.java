/*
 * Checks which player class MediaPlayerFactory.createMediaPlayer returns for a URI, and which
 * error code it refuses a URI with. A file URI yields FilePlayer, rtsp paths with pcnvr: or a VOD
 * segment yield VodPlayer, and other rtsp paths yield Live. Refusals are read from the
 * PlayerException message through refusal.
 */
package com.mobile.mediaplayer;

import android.net.Uri;

import com.mobile.error.PlayerException;
import com.valrinia.intelligenceschool.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MediaPlayerFactoryTest extends AppTestBase
{
    /**
     * Returns the refusal message; when no exception comes, fail throws, so the null return is
     * never reached.
     */
    private static String refusal(Uri uri)
    {
        try {
            MediaPlayerFactory.createMediaPlayer(uri);
        } catch (PlayerException e) {
            return e.getMessage();
        }
        fail("accepted " + uri);
        return null;
    }

    @Test
    public void picksThePlayerByUriAndRefusesABadOne() throws Exception
    {
        assertEquals(FilePlayer.class, MediaPlayerFactory.createMediaPlayer(Uri.parse("file:///sdcard/player/a.mp4")).getClass());
        assertEquals(VodPlayer.class, MediaPlayerFactory.createMediaPlayer(Uri.parse("rtsp://127.0.0.1:554/pcnvr:/ch1")).getClass());
        assertEquals(VodPlayer.class, MediaPlayerFactory.createMediaPlayer(Uri.parse("rtsp://127.0.0.1:554/VOD/ch1")).getClass());
        assertEquals(Live.class, MediaPlayerFactory.createMediaPlayer(Uri.parse("rtsp://127.0.0.1:554/vms/realplay/10001")).getClass());
        // A segment that only begins with the letters vod still takes the Live branch.
        assertEquals(Live.class, MediaPlayerFactory.createMediaPlayer(Uri.parse("rtsp://127.0.0.1:554/vodka/ch1")).getClass());

        // Null gives code 6, while a URI without a scheme or without a path gives code 7.
        assertTrue(refusal(null).endsWith("ErrorCode: 6"));
        assertTrue(refusal(Uri.parse("camera-10001")).endsWith("ErrorCode: 7"));
        assertTrue(refusal(Uri.parse("rtsp://127.0.0.1:554")).endsWith("ErrorCode: 7"));
        // a live stream needs an engine for its scheme
        assertTrue(refusal(Uri.parse("http://127.0.0.1/live/1")).endsWith("ErrorCode: 5"));
    }
}
