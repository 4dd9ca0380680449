/*
 * Plays one fixed live stream full screen in a SurfaceView, and only while the view's surface
 * exists. surfaceCreated starts a worker thread, which builds a player through MediaPlayerFactory
 * from the stream Uri and starts it on the surface. surfaceDestroyed stops whichever player has
 * been handed over. The activity's monitor guards that hand-off: startThread marks the one worker
 * whose player may be kept, and mediaPlayer holds the running player.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mobile.log.Logger;
import com.mobile.mediaplayer.MediaPlayer;
import com.mobile.mediaplayer.MediaPlayerFactory;

/**
 * Live view demo: plays the demo camera's live stream in a full-screen surface while the surface
 * exists.
 */
public class LivePlayerActivity extends Activity implements SurfaceHolder.Callback {

	private final String TAG = this.getClass().getSimpleName();
	private final String liveUri = "hik://203.0.113.10:8000/live/main/ch01?userId=1&channelNo=0&streamType=1";

	private SurfaceView surfaceView = null;
	private volatile MediaPlayer mediaPlayer = null;
	private volatile Thread startThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.surfaceView = new SurfaceView(this);
		this.surfaceView.getHolder().addCallback(this);
		this.setContentView(this.surfaceView);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starting connects to the device, so it runs off the main thread.
		startThread = new Thread() {
			public void run() {
				try {
					MediaPlayer player = MediaPlayerFactory.createMediaPlayer(Uri.parse(liveUri));
					player.start(surfaceView);
					// The player is kept only if this worker is still the current one.
					// surfaceDestroyed, or a newer surfaceCreated, changes startThread under the
					// same lock, so a player that finishes starting too late is stopped below
					// rather than left running.
					synchronized (LivePlayerActivity.this) {
						if (startThread == this) {
							mediaPlayer = player;
							player = null;
						}
					}
					if (player != null) {
						player.stop();
					}
				} catch (Exception e) {
					// Errors from creating or starting the player are only logged, and mediaPlayer
					// stays null.
					Logger.error(TAG, "start live failed: " + e.getMessage());
				}
			}
		};
		startThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		MediaPlayer player;
		synchronized (this) {
			// Clearing startThread tells a worker that is still starting that its player is no
			// longer wanted.
			this.startThread = null;
			player = this.mediaPlayer;
			this.mediaPlayer = null;
		}
		if (player != null) {
			player.stop();
		}
	}
}
