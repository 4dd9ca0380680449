/*
 * Plays one fixed local video file on a full-screen SurfaceView and keeps on-screen controls in
 * step with the player. onCreate loads display metrics, creates the player and binds the views.
 * The button handlers then drive the player and set playerState together with the play and pause
 * button visibility. While playing, a daemon Timer polls the played time once per TIMER_PERIOD_MS
 * and posts it as message 0 to ComponentHandler, which updates the time text and the seek bar on
 * the handler's thread. The player reports playback end through onMessageCallback as message 1,
 * which runs stopPlayback.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrinia.intelligenceschool.R;
import com.mobile.error.ConfigException;
import com.mobile.error.ConversionException;
import com.mobile.error.PlayerException;
import com.mobile.error.SdkException;
import com.mobile.mediaplayer.MediaPlayer;
import com.mobile.mediaplayer.MediaPlayerFactory;
import com.mobile.mediaplayer.MediaPlayerMessageCallback;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class FilePlayerActivity extends Activity implements
                              SurfaceHolder.Callback,
                              SeekBar.OnSeekBarChangeListener,
                              View.OnClickListener,
                              MediaPlayerMessageCallback {
	private final String TAG = "FilePlayerActivity";

	/** Placeholder time text */
	private final String DEFAULT_TIME = "00:00:00";

	/** Player State */
	private final int PLAYING = 1;
	/**
	 * STOPPED equals IDLE and STARTED equals PLAYING, so a player state of 0 always takes the
	 * STOPPED branch in togglePlayback.
	 */
	private final int STOPPED = 0;
	private final int IDLE = 0;
	private final int STARTED = 1;
	private final int PAUSED = 2;

	/** Timer Period (ms) */
	private final int TIMER_PERIOD_MS = 1000;

	/** Progress Delay (ms) */
	private final int PROGRESS_DELAY_MS = 500;

	/** Player state, duration and display metrics */
	private int playerState = IDLE;
	/**
	 * Set from getFileLengthOfTime in startPlayback and used as the seek bar maximum. formatTime
	 * reads it as seconds.
	 */
	private long totalDuration = 0;
	private float density = 0;
	/**
	 * Filled by loadDisplayMetrics, which must run before bindViews because bindViews sizes the
	 * surface container from screenWidth.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	/** SurfaceView Holder */
	private SurfaceView surfaceView = null;

	/** ImageButton */
	private ImageButton playButton = null;
	private ImageButton audioButton = null;
	private ImageButton captureButton = null;
	private ImageButton fastButton = null;
	private ImageButton slowButton = null;
	private ImageButton stopButton = null;
	private ImageButton pauseButton = null;

	/** TextView */
	private TextView currentTimeView = null;
	private TextView totalTimeView = null;

	/** RelativeLayout */
	private RelativeLayout surfaceContainer = null;
	private RelativeLayout controlLayout = null;

	/** Seekbar */
	private SeekBar seekBar = null;

	/** Player Handler */
	private ComponentHandler handler = new ComponentHandler();

	/** Timer and TimerTask */
	private static Timer timer = null;
	/**
	 * One Toast is kept and reused, so repeated captures replace its text instead of queuing new
	 * toasts.
	 */
	private Toast toast = null;
	/**
	 * The timer field is static, so it is shared by every instance of this activity, while
	 * timerTask belongs to this instance.
	 */
	private TimerTask timerTask = null;

	private MediaPlayer mediaPlayer = null;
	private boolean audioOn = false;
	private boolean debugEnabled = true;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_player);
		// The order matters: metrics come before bindViews, which uses screenWidth, and initPlayer
		// comes before any callback that needs mediaPlayer.
		setFullScreen();
		loadDisplayMetrics();
		initPlayer();
		bindViews();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPlayer();
		} 
		// Returning false leaves the back key unconsumed, so default handling still runs after
		// exitPlayer.
		return false;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.playButton: {
				
				togglePlayback();
				
            }break;
			
			case R.id.pauseButton: {
				
				pausePlayback();
				
            }break;
			
			case R.id.captureButton: {
				
				captureFrame();
				
            }break;
			
			case R.id.slowDownButton:  {
					  slowDown();
            }break;
			
			case R.id.stopButton: {
				
				    stopPlayback();
				    break;
				    
			}
			case R.id.fastForwardButton: {
				
				fastForward();
				break;
			}
			
			case R.id.audioButton: {
				
				toggleAudio();
				break;
			}
			
		}
		
	}

	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		cancelTimer();
	}

	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { 
		// The value is the fraction of the bar reached. Because setMax was given totalDuration,
		// the result is about the bar's own progress. For example, a progress of 30 with a max of
		// 120 gives 0.25, which times 120 is 30, and 30000 is passed to setPlayedTime.
		float value = (float)this.seekBar.getProgress() / (float)this.seekBar.getMax();
		long progress = (long)(totalDuration * value);

		// The seekBar checked here is the callback parameter, which shadows the field read above.
		if (null != mediaPlayer && null != seekBar) {
			/** A paused player is resumed before setPlayedTime() is called. */
			if (PAUSED == mediaPlayer.getState()) {
				resumePlayback();
			}

			try {
				mediaPlayer.setPlayedTime(progress * 1000, null);
			} catch (PlayerException e) {
				e.printStackTrace();
			} catch (ConfigException e) {
				e.printStackTrace();
			} catch (ConversionException e) {
				e.printStackTrace();
			} catch (SdkException e) {
				e.printStackTrace();
			}

			// This blocks the calling thread for PROGRESS_DELAY_MS. Then startTimer schedules a
			// poll with no delay, so the first reading comes after the seek.
			SystemClock.sleep(PROGRESS_DELAY_MS);
			startTimer();
		}
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (null == holder) {

			if (debugEnabled) {
				Log.e(TAG, "surfaceCreated fail, holder is null !");
			}

			return;
		}

		if (null == mediaPlayer) {
			if (debugEnabled) {
				Log.e(TAG, "surfaceCreated fail, mMediaPlayer is null !");
			}

			return;
		}

		// A player paused when the surface was destroyed is resumed before a new view surface is
		// attached.
		if (PAUSED == playerState) {
			resumePlayback();
		}

		
		try {
			mediaPlayer.createViewSurface(holder);
		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (null != mediaPlayer) {
			// A playing player is paused first, which also cancels the timer and records PAUSED,
			// which surfaceCreated relies on to resume.
			if (PLAYING == playerState) {
				pausePlayback();
			}
			mediaPlayer.destroyViewSurface();
		}
	}

	
	@Override
	public void onMessageCallback(int message, int arg1, int arg2) {
		// Only message 1 is acted on. It is posted to the handler as the playback-end message, so
		// stopPlayback runs on the handler's thread and not on the player's callback thread.
		if (message == 1) {
			sendProgress(1, 0);
		}
	}
	
	
	private void setFullScreen() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// FLAG_FORCE_NOT_FULLSCREEN is cleared so it cannot override the full-screen flag added
		// above.
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	/** Load And Dump DisplayMetrics */
	private void loadDisplayMetrics() {
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		density = display.density;
		screenHeight = display.heightPixels;
		screenWidth = display.widthPixels;

		System.out.println(screenWidth);
		System.out.println(screenHeight);
		System.out.println(density);
	}

	
	private void initPlayer() {
		// The source is a fixed file URI. If creation fails, mediaPlayer stays null, and the
		// methods with null checks then return early.
		Uri uri = Uri .parse("file:///mnt/sdcard/player/20121029/no_voice_one.mp4");
		try {
			mediaPlayer = MediaPlayerFactory.createMediaPlayer(uri);
			Log.e(TAG, "mMediaPlayer is " + mediaPlayer);

		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}

	
	private void bindViews() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceView.getHolder().addCallback(this);

		playButton = (ImageButton) findViewById(R.id.playButton);
		pauseButton = (ImageButton) findViewById(R.id.pauseButton);
		pauseButton.setVisibility(View.INVISIBLE);
		pauseButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

		audioButton = (ImageButton) findViewById(R.id.audioButton);
		audioButton.setOnClickListener(this);

		captureButton = (ImageButton) findViewById(R.id.captureButton);
		captureButton.setOnClickListener(this);

		fastButton = (ImageButton) findViewById(R.id.fastForwardButton);
		fastButton.setOnClickListener(this);

		slowButton = (ImageButton) findViewById(R.id.slowDownButton);
		slowButton.setOnClickListener(this);

		stopButton = (ImageButton) findViewById(R.id.stopButton);
		stopButton.setOnClickListener(this);

		totalTimeView = (TextView) findViewById(R.id.totalTimeView);
		currentTimeView = (TextView) findViewById(R.id.currentTimeView);

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);

		surfaceContainer = (RelativeLayout) findViewById(R.id.surfaceContainer);
		controlLayout = (RelativeLayout) findViewById(R.id.controlLayout);

		// The container fills the screen width at a 4:3 ratio. For example, a width of 1080 gives
		// a height of 1080 * 3 / 4 = 810.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				screenWidth, (screenWidth * 3) / 4);
		surfaceContainer.setLayoutParams(layoutParams);
		controlLayout.setGravity(Gravity.CENTER);
		totalTimeView.setText(DEFAULT_TIME);
		currentTimeView.setText(DEFAULT_TIME);
	}

	private void exitPlayer() {
		// The timer is cancelled before stop so that no poll reads the played time from a stopped
		// player.
		cancelTimer();
		mediaPlayer.stop();
		resetUi();
		finish();
	}
	
	private void togglePlayback() {
		if (null == mediaPlayer) {

			return;
		}

		// The cached state is refreshed from the player, so the branch follows the player's
		// current state and not the last value this class set.
		playerState = mediaPlayer.getState();
		switch (playerState) {
		case STOPPED:
			startPlayback();
			break;
		case PLAYING:
			pausePlayback();
			break;
		case PAUSED:
			resumePlayback();
			break;
		default:
			break;
		}
	}

	private void startPlayback() {
		if (null == surfaceView) {
			return;
		}

		try {
			// On any exception the method returns before the UI changes, the timer starts or
			// playerState is set.
			mediaPlayer.start(surfaceView);
		} catch (PlayerException e) {
			e.printStackTrace();
			return;
		} catch (ConfigException e) {
			e.printStackTrace();
			return;
		} catch (ConversionException e) {
			e.printStackTrace();
			return;
		} catch (SdkException e) {
			e.printStackTrace();
			return;
		}

		playButton.setVisibility(View.INVISIBLE);
		pauseButton.setVisibility(View.VISIBLE);

		try {
			// The message callback is registered only after a successful start, so the
			// playback-end message can arrive only after that.
			mediaPlayer.setMessageCallback(this);
			totalDuration = mediaPlayer.getFileLengthOfTime();
		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		}

		String totalTime = formatTime((int) totalDuration);
		totalTimeView.setText(totalTime);
		// The maximum is the duration, so polled played times can be set directly as progress
		// without scaling.
		seekBar.setMax((int) totalDuration);

		startTimer();
		playerState = PLAYING;
	}

	private void pausePlayback() {
		try {
			mediaPlayer.pause();
		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (ConversionException e) {
			e.printStackTrace();
		} catch (SdkException e) {
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		}

		// The timer is stopped so that progress stays frozen while paused. playerState becomes
		// PAUSED even if pause threw.
		cancelTimer();

		playButton.setBackgroundResource(2130837530);
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.INVISIBLE);
		playerState = PAUSED;
	}

	private void resumePlayback() {
		try {
			mediaPlayer.resume();
		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (ConversionException e) {
			e.printStackTrace();
		} catch (SdkException e) {
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		}

		// startTimer cancels any timer left running before it schedules a new one, so resuming
		// never runs two pollers.
		startTimer();
		playButton.setVisibility(View.INVISIBLE);
		pauseButton.setVisibility(View.VISIBLE);
		playerState = PLAYING;
	}

	private void toggleAudio() {
		if (null == mediaPlayer) {
			return;
		}

		int state = mediaPlayer.getState();
		// Audio can be toggled only while playing. audioOn and the icon change even if startAudio
		// throws.
		if (PLAYING != state) {
			return;
		}

		if (audioOn) {

			mediaPlayer.stopAudio();
			audioButton.setBackgroundResource(R.drawable.demo_audio_off);
			audioOn = false;

		} else {

			try {
				mediaPlayer.startAudio();
			} catch (ConfigException e) {
				e.printStackTrace();
			} catch (PlayerException e) {
				e.printStackTrace();
			}
			audioButton.setBackgroundResource(R.drawable.demo_audio_on);
			audioOn = true;

		}
	}

	private void captureFrame() {

		String pictureName = createPictureName();
		// A null name skips the capture without notifying the user.
		if (null == pictureName) {

			return;
		}

		try {
			// The frame is saved under the storage root directory. The sound and the toast run
			// only when capture returns without throwing.
			mediaPlayer.capture(StorageUtils.getRootDir().getAbsolutePath(),pictureName);
	        SoundPlayer.play(this, R.raw.capture);
			showToast(R.string.capture_saved);

		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}

	private void stopPlayback() {
		if (null == mediaPlayer) {
			if (debugEnabled) {
				Log.e(TAG, "handleStop() fail, mMediaPlayer is null !");
			}
			return;
		}

		// Stopping cancels the timer, records STOPPED so the next play tap starts playback again,
		// and resets the UI to its defaults.
		cancelTimer();
		mediaPlayer.stop();
		playerState = STOPPED;

		resetUi();
	}

	private void fastForward() {
		// Fast and slow playback are ignored unless the player reports the PLAYING state.
		int state = mediaPlayer.getState();
		if (PLAYING != state) {

			return;
		}

		try {
			mediaPlayer.fast();
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (ConversionException e) {
			e.printStackTrace();
		} catch (SdkException e) {
			e.printStackTrace();
		}
	}

	private void slowDown() {
		int state = mediaPlayer.getState();
		if (PLAYING != state) {

			return;
		}

		try {
			mediaPlayer.slow();
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (ConversionException e) {
			e.printStackTrace();
		} catch (SdkException e) {
			e.printStackTrace();
		}
	}

	private void updateProgress(Message msg) {
		// arg1 carries the played time that startTimer's poll sent. It sets both the text and the
		// seek bar position on the handler thread.
		String timeString = formatTime(msg.arg1);
		currentTimeView.setText(timeString);

		int progress = msg.arg1;
		seekBar.setProgress(progress);
	}

	/** PLAYBACK_ENDED */
	private void handlePlaybackEnd() {
		stopPlayback();
	}

	private void resetUi() {
		// All progress, time text and button state return to the values bindViews sets up, with
		// play visible and pause hidden.
		seekBar.setProgress(0);
		currentTimeView.setText(DEFAULT_TIME);
		totalTimeView.setText(DEFAULT_TIME);
		audioButton.setBackgroundResource(R.drawable.demo_audio_off);
		playButton.setBackgroundResource(2130837531);
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.INVISIBLE);
	}

	private void cancelTimer() {
		if (null != timer) {
			timer.cancel();
			// A cancelled java.util.Timer cannot schedule again, so the fields are cleared and
			// startTimer builds fresh objects.
			timer = null;
		}

		if (null != timerTask) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	private void startTimer() {
		cancelTimer();
		// Passing true makes a daemon timer thread, so it does not keep the process alive.
		timer = new Timer(true);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (null != mediaPlayer) {
					long played = 0;
					try {
						// If the read throws, played stays 0 and that value is still posted.
						played = mediaPlayer.getPlayedTime();
					} catch (PlayerException e) {
						e.printStackTrace();
					} catch (ConfigException e) {
						e.printStackTrace();
					}

					sendProgress(0, played);
				}
			}
		};

		if (null == timerTask) {
			if (debugEnabled) {
				Log.e(TAG, "mTimerTask is " + timerTask);
			}

			return;
		}

		// With no delay the first poll runs at once, then every TIMER_PERIOD_MS.
		timer.schedule(timerTask, 0, TIMER_PERIOD_MS);
	}

	private String formatTime(int time) {
		// Splits a count of seconds into fields. For example, 3725 gives hour 1, a remainder of
		// 125, minute 2 and second 5, which formats as 01:02:05.
		int hour = time / (60 * 60);
		int minus = time - (hour * 60 * 60);
		int minute = minus / 60;
		int second = (minus - minute * 60) % 60;

		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	private String createPictureName() {
		Calendar calendar = Calendar.getInstance();
		if (null == calendar) {
			Log.e(TAG, "getPictureName, calendar is null");

			return null;
		}

		StringBuilder buffer = new StringBuilder();
		// Calendar.MONTH is zero-based, hence the +1. The name is a 17-digit timestamp, down to
		// milliseconds, followed by a fixed suffix ending in .jpg.
		buffer.append(String.format("%04d%02d%02d%02d%02d%02d%03d",
		                            calendar.get(Calendar.YEAR),
		                            calendar.get(Calendar.MONTH) + 1,
		                            calendar.get(Calendar.DATE),
		                            calendar.get(Calendar.HOUR_OF_DAY),
		                            calendar.get(Calendar.MINUTE), 
		                            calendar.get(Calendar.SECOND),
		                            calendar.get(Calendar.MILLISECOND)))
		                            .append("笨笨007.jpg");

		return buffer.toString();
	}

	private void showToast(int res) {
		if (null == toast) {
			toast = Toast.makeText(this, getString(res), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(res);
		}

		toast.show();
	}

	
	/**
	 * what selects the handler case: 0 is progress and 1 is playback end. The long is cast to int
	 * for arg1, so values beyond the int range are truncated.
	 */
	private void sendProgress(int what, long progress) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = (int) progress;
		if (null != handler) {
			handler.sendMessage(msg);
		}
	}
	
	/** Player Display Handler */
	class ComponentHandler extends Handler {
		/**
		 * The handler is created when the activity is constructed, so it runs on that thread's
		 * looper, and the timer and player threads reach the views only through it.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** Update Progress Text */
			case 0: {
				updateProgress(msg);
			}
         break;

			/** PLAYBACK_ENDED */
			case 1: {
				handlePlaybackEnd();

			}
         break;

			default:
         break;
			}
		}
	}
}
