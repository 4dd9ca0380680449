/*
 * Plays a network stream on demand. startNetSDK sizes the display buffer, starts a polling thread
 * and begins playback from mUri, and the stream callbacks feed header and data bytes into the
 * player port. CheckThread pauses the network stream while 2 MiB or more waits in the source
 * buffer and resumes it at 1 MiB or less, using mSDKEngine as a paused/running flag. A one-second
 * Timer polls the engine's progress and sends VODPLAYER_PLAY_END once it reads 100 with an empty
 * source buffer. Seeking stops the timer, closes the local player, asks the engine to locate and
 * then restarts the timer, while stop ends the polling thread, the player and the timer in that
 * order.
 */
package com.mobile.mediaplayer;

import android.net.Uri;
import android.view.SurfaceView;

import com.mobile.error.ConfigException;
import com.mobile.error.ConversionException;
import com.mobile.error.PlayerException;
import com.mobile.error.SdkException;
import com.mobile.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Player for video-on-demand streams. Throttles the network stream by the
 * player's buffer fill and reports when playback has reached the end.
 */
class VodPlayer extends Live {
    private static final String TAG = "VodPlayer";
    /**
     * Value of mMediaPlayerState while paused. resume sets the state back to 0, and checkIsOnPlay
     * refuses speed changes while it holds.
     */
    protected final int MEDIAPLAYER_PAUSE_STATE = 2;
    /**
     * Volatile so the polling thread sees the null that stopCheckThread writes from another
     * thread. Clearing it is what makes the loop's identity check fail.
     */
    private volatile CheckThread checkThread;

    /**
     * Pauses the network stream while the source buffer is full and resumes it
     * once the buffer has drained.
     */
    private class CheckThread extends Thread {
        @Override
        public void run() {
            // The loop ends when isChecking goes false or this is no longer the current check
            // thread. An interrupt is logged and polling
            // carries on, and with a 500 ms sleep per pass a stop takes effect within about that
            // time.
            while (isChecking && checkThread == this) {
                // The two thresholds leave a 1 MiB gap, so the stream does not flip between paused
                // and running on every pass. Example: 2,200,000 bytes while running (flag 2)
                // pauses the stream and sets flag 1. It stays paused at 1,500,000 and resumes once
                // 1,048,576 or fewer bytes remain.
                int leftBufferBytes = mPlayerHandle
                        .getSourceBufferRemain(mPlayerPort);
                Logger.error(TAG, "leftBufferBytes::" + leftBufferBytes);

                // Flag 1 is set only by pauseNetStream, so a resume is requested only from the
                // paused state and is not repeated on every pass.
                if (leftBufferBytes <= 1024 * 1024 && mSDKEngine == 1) {
                    resumeNetStream();
                }
                if (leftBufferBytes >= 2048 * 1024 && mSDKEngine == 2) {
                    pauseNetStream();

                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Speed is counted in steps from normal (0). fast and slow move one step and clamp to
     * MIN_SPEED..MAX_SPEED, so there are at most three steps either way.
     */
    private final int NORMAL_SPEED = 0;
    private final int MIN_SPEED = -3;
    private final int MAX_SPEED = 3;
    /**
     * Engine progress value that marks the end of playback in isPlayedEnd, but only together with
     * an empty source buffer.
     */
    private final int STREAM_FINISH_POSITION = 100;
    /**
     * Poll interval in milliseconds for the end-of-play timer.
     */
    private final int TIMER_PERIOD = 1000;
    private Uri mUri = null;
    private Timer mTimer = null;
    private int mPlayerSpeed = NORMAL_SPEED;
    /**
     * Cleared by stopCheckThread. checkBufferSize sets it again before it creates a thread.
     */
    protected boolean isChecking = true;
    /**
     * 2 while the network stream runs and 1 after pauseNetStream. It starts as running.
     */
    private int mSDKEngine = 2;

    /**
     * @param uri
     * @throws PlayerException
     * @description constructor
     */
    VodPlayer(Uri uri) throws PlayerException {
        super(uri);
        mUri = uri;
    }

    @Override
    public synchronized void start(SurfaceView surfaceView)
            throws PlayerException, SdkException, ConversionException {
        super.start(surfaceView);
        // The end-of-play timer starts only after super.start returns without throwing.
        startTimerForCheckPlayerEnd();
    }

    @Override
    public synchronized void start(SurfaceView surfaceView, Uri uri)
            throws PlayerException, SdkException, ConversionException {
        // Stored before super.start so the new stream is in mUri for any later startNetSDK call.
        mUri = uri;
        Logger.debug(TAG, "start(), mUri:" + mUri.toString());
        super.start(surfaceView);
        startTimerForCheckPlayerEnd();
    }

    @Override
    public synchronized void stop() {
        // stopCheckThread can safely run more than once, because it only clears a flag and a
        // reference. The timer is cancelled after the base stop.
        stopCheckThread();
        super.stop();
        stopTimerForCheckPlayerEnd();
    }

    @Override
    protected void startNetSDK() throws SdkException, ConversionException,
            PlayerException {
        if (mUri == null) {
            throw new PlayerException("startNetSDK() Uri is null!", 6);
        }
        // 5 * 1024 * 1024 = 5,242,880 bytes, set on the player port before the engine handle is
        // checked.
        int displayBufferSize = 5 * 1024 * 1024;
        mPlayerHandle.setDisplayBuf(mPlayerPort, displayBufferSize);
        checkNetSDKHandle();
        Logger.debug(TAG, "startNetSDK(), mUri:" + mUri.toString());
        // The throttle thread starts before startPlayback, so buffer levels are watched from the
        // first data on.
        checkBufferSize();
        mNetSDKEngine.startPlayback(mUri);
    }

    private void checkBufferSize() {
        // isChecking is set even when a thread already exists, which keeps that thread running. A
        // new thread is made only after stopCheckThread has cleared the reference.
        isChecking = true;
        if (checkThread == null) {
            checkThread = new CheckThread();
            checkThread.start();
        }
    }

    /**
     * Returns quietly when there is no engine. An SDK or conversion failure is printed and leaves
     * mSDKEngine at 2, so the polling thread retries the pause on its next pass.
     */
    protected void pauseNetStream() {
        try {
            if (mNetSDKEngine == null) {
                return;
            }
            mNetSDKEngine.pausePlayback();
            Logger.error(TAG, "----------------------pause-----------------");
            mSDKEngine = 1;
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (ConversionException e) {
            e.printStackTrace();
        }
    }

    /**
     * As in pauseNetStream, a failure leaves the flag at 1, so the next pass retries the resume.
     */
    protected void resumeNetStream() {
        try {
            if (mNetSDKEngine == null) {
                return;
            }
            mNetSDKEngine.resumePlayback();
            Logger.error(TAG, "---------------------resume");
            mSDKEngine = 2;
        } catch (SdkException e1) {
            e1.printStackTrace();
        } catch (ConversionException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void stopNetSDK() {
        // The polling thread is released first. A PlayerException from the handle check is
        // printed, and stopPlayback is then skipped.
        stopCheckThread();
        try {
            checkNetSDKHandle();
            mNetSDKEngine.stopPlayback();
        } catch (PlayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopCheckThread() {
        // The thread is not joined, so it may run one more pass of up to 500 ms. If
        // checkBufferSize runs in that window it creates a new thread, and the old one exits on
        // its identity check.
        isChecking = false;
        if (checkThread != null) {
            checkThread = null;
        }
    }

    @Override
    public void pause() throws ConfigException, SdkException,
            ConversionException, PlayerException {
        if (!checkIsStartState()) {
            Logger.error(getClass().getSimpleName(),
                    "pause() Isnot on Start State!");
            return;
        }
        checkPlayerHandle();
        checkNetSDKHandle();
        // Passing 1 pauses the player and resume passes 0. The state changes only after the player
        // confirms. A failure keeps the old state and throws with the player's last error code.
        if (!mPlayerHandle.pause(mPlayerPort, 1)) {
            throw new ConfigException("VodPlayer pause failed!",
                    mPlayerHandle.getLastError(mPlayerPort));
        }
        mMediaPlayerState = MEDIAPLAYER_PAUSE_STATE;
    }

    @Override
    public void resume() throws SdkException, ConversionException,
            ConfigException, PlayerException {
        // Acts only from MEDIAPLAYER_PAUSE_STATE and otherwise returns silently.
        if (!checkIsPauseState()) {
            return;
        }
        checkPlayerHandle();
        checkNetSDKHandle();
        if (!mPlayerHandle.pause(mPlayerPort, 0)) {
            throw new ConfigException("VodPlayer resume failed!",
                    mPlayerHandle.getLastError(mPlayerPort));
        }
        mMediaPlayerState = 0;
    }

    /**
     * @description check whether the player is in the pause state
     */
    protected boolean checkIsPauseState() {
        if (mMediaPlayerState == MEDIAPLAYER_PAUSE_STATE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void checkIsOnPlay() throws PlayerException {
        // Throws code 14 when paused or when mIsOnPlay is false. This stops fast and slow before
        // they touch the speed counter.
        if (mMediaPlayerState == MEDIAPLAYER_PAUSE_STATE || !mIsOnPlay) {
            throw new PlayerException("MediaPlayer is not on Play.", 14);
        }
    }

    @Override
    public void fast() throws SdkException, ConversionException,
            PlayerException {
        checkIsOnPlay();
        checkPlayerHandle();
        checkNetSDKHandle();
        // The step is counted before the clamp. At MAX_SPEED a further call turns 4 back into 3
        // and returns without calling the engine or the player. From 2 it becomes 3, and both are
        // told to go faster.
        mPlayerSpeed++;
        if (mPlayerSpeed > MAX_SPEED) {
            mPlayerSpeed = MAX_SPEED;
            return;
        } else {
            mNetSDKEngine.fastForward();
            mPlayerHandle.fast(mPlayerPort);
        }
    }

    @Override
    public void slow() throws SdkException, ConversionException,
            PlayerException {
        checkIsOnPlay();
        checkPlayerHandle();
        checkNetSDKHandle();
        // Mirrors fast. From MIN_SPEED (-3) a further call is clamped back and does nothing, so
        // the engine and player are asked to slow only while the new value stays in range.
        mPlayerSpeed--;
        if (mPlayerSpeed < MIN_SPEED) {
            mPlayerSpeed = MIN_SPEED;
            return;
        } else {
            mNetSDKEngine.slowPlayback();
            mPlayerHandle.slow(mPlayerPort);
        }
    }

    @Override
    public synchronized long getPlayedTime() throws ConfigException,
            PlayerException {
        checkPlayerHandle();
        return mPlayerHandle.getPlayedTime(mPlayerPort);
    }

    // MakeSeek
    /**
     * @param times
     *            Seek to position
     * @throws PlayerException
     * @throws ConfigException
     * @throws ConversionException
     * @throws SdkException
     * @description Old Uri and Seek to position
     */
    @Override
    public synchronized void setPlayedTime(long times) throws SdkException,
            ConversionException, PlayerException, ConfigException {
        Logger.debug(TAG, "setPlayedTime(), mUri:" + mUri.toString());
        // Zero is accepted and only negative positions throw. They throw before any teardown, so a
        // bad value leaves playback running.
        if (times < 0) {
            throw new PlayerException("setPlayedTime() failed and time is null!");
        }
        stopTimerForCheckPlayerEnd();
        stopRecord();
        stopAudio();
        mIsOnPlay = false;
        // The engine callback is set to null while the local player is closed and restored before
        // locate, so the located stream's callbacks reach this player again.
        mNetSDKEngine.setCallback(null);
        closePlayer();
        mNetSDKEngine.setCallback(this);
        checkNetSDKHandle();
        mNetSDKEngine.locate(times);
        // The timer restarts right after locate, so end detection resumes on the relocated stream.
        startTimerForCheckPlayerEnd();
        setStartState();
    }

    /**
     * @param times
     *            Seek to position
     * @param uri
     *            [in] UriData
     * @throws SdkException
     * @throws ConversionException
     * @throws PlayerException
     * @throws ConfigException
     * @description New Uri and Seek to postion
     */
    @Override
    public synchronized void setPlayedTime(long times, Uri uri)
            throws SdkException, ConversionException, PlayerException,
            ConfigException {
        // Logs the previous URI, since mUri is replaced on the next line.
        Logger.debug(TAG, "setPlayedTime(), mUri:" + mUri.toString());
        // Replaced before the range check, so a negative time still switches the stored URI and
        // then throws.
        mUri = uri;
        if (times < 0) {
            throw new PlayerException("setPlayedTime() failed and time is null!");
        }
        stopTimerForCheckPlayerEnd();
        stopRecord();
        stopAudio();
        mIsOnPlay = false;
        mNetSDKEngine.setCallback(null);
        closePlayer();
        mNetSDKEngine.setCallback(this);
        checkNetSDKHandle();
        mNetSDKEngine.locateByUrl(times, uri);
        startTimerForCheckPlayerEnd();
        setStartState();
    }

    @Override
    protected boolean processStreamHeader(byte[] streamHead, int headleng) {
        boolean isReturn = false;
        // -1 marks that no port is open. An open player is closed so the new header opens a fresh
        // one.
        if (-1 != mPlayerPort) {
            closePlayer();
        }
        isReturn = openPlayer(streamHead, headleng, 1);
        if (!isReturn) {
            return isReturn;
        }
        // Cleared only after a successful open, so the next frame counts as a first draw again.
        mIsFirstFrameDraw = false;
        return isReturn;
    }

    @Override
    protected void processStreamData(byte[] streamData, int dataLength) {
        // Null or zero-length buffers are logged and dropped.
        if ((null == streamData || 0 == dataLength)) {
            Logger.error(getClass().getSimpleName(),
                    "processStreamData() Stream data error");
            return;
        }
        // retry until the player accepts the data or processing is stopped
        while (false == mIsProcessStop) {
            try {
                // The handle is checked inside the loop, so processing ends once the player handle
                // is gone. A rejected buffer is retried every 10 ms with the same bytes.
                checkPlayerHandle();
            } catch (PlayerException e) {
                return;
            }
            boolean isSuccess = mPlayerHandle.inputData(mPlayerPort,
                    streamData, dataLength);
            if (isSuccess) {
                break;
            } else {
                sleep(10);
            }
        }
    }

    @Override
    protected float getPlayPosition() throws SdkException, PlayerException {
        // Always 0. End detection reads the engine's getProgress instead.
        return 0;
    }

    private void startTimerForCheckPlayerEnd() {
        try {
            // Assigned before the task is built, so checkPlayEnd captures this Timer as its owner.
            // The first run is immediate, then one every TIMER_PERIOD ms.
            mTimer = new Timer();
            mTimer.schedule(new checkPlayEnd(), 0, TIMER_PERIOD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTimerForCheckPlayerEnd() {
        // Nulling the field lets a running task's mOwner comparison tell that its timer is no
        // longer current.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private class checkPlayEnd extends TimerTask {
        /**
         * Captured at construction, which happens right after mTimer is reassigned in
         * startTimerForCheckPlayerEnd.
         */
        private final Timer mOwner = mTimer;

        @Override
        public void run() {
            try {
                if (isPlayedEnd()) {
                    // VODPLAYER_PLAY_END is sent once and the timer is cancelled. With no callback
                    // set, the timer keeps polling.
                    if (mMessageCallback != null) {
                        mMessageCallback.onMessageCallback(VODPLAYER_PLAY_END, 0, 0);
                        // Checked under the player's lock, the same one that start, stop and
                        // seeking hold. A task whose timer a seek or restart has already replaced
                        // therefore cannot cancel the newer timer.
                        synchronized (VodPlayer.this) {
                            if (mTimer == mOwner) {
                                stopTimerForCheckPlayerEnd();
                            }
                        }
                    }
                }
            } catch (PlayerException e) {
                e.printStackTrace();
            } catch (SdkException e) {
                e.printStackTrace();
            } catch (ConversionException e) {
                e.printStackTrace();
            }
        }
    }

    private int mPlayerbackPos = 0;

    private boolean isPlayedEnd() throws PlayerException, SdkException,
            ConversionException {
        // A missing engine, a missing player handle or a port of -1 counts as not ended.
        if (mNetSDKEngine == null || mPlayerHandle == null || -1 == mPlayerPort) {
            return false;
        }
        // Example: progress 100 with 0 bytes left returns true. Progress 100 with 40,000 bytes
        // still buffered returns false until the player drains them.
        mPlayerbackPos = mNetSDKEngine.getProgress();
        if (STREAM_FINISH_POSITION == mPlayerbackPos
                && mPlayerHandle.getSourceBufferRemain(mPlayerPort) == 0) {
            return true;
        } else {
            return false;
        }
    }
}
