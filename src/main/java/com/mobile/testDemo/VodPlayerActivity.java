package com.mobile.testDemo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.mobile.error.ConfigException;
import com.mobile.error.ConversionException;
import com.mobile.error.PlayerException;
import com.mobile.error.SdkException;
import com.mobile.log.Logger;
import com.mobile.mediaplayer.MediaPlayer;
import com.mobile.mediaplayer.MediaPlayerFactory;
import com.mobile.mediaplayer.MediaPlayerMessageCallback;

import java.util.Random;

/**
 * Simple demo of MediaPlayer SDK API usage.
 */
public class VodPlayerActivity extends Activity implements Handler.Callback, SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayerMessageCallback {
	
	
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Key of the String extra read in onActivityResult. Its value is later parsed as the media Uri
	 * in startPlayer.
	 */
	private final String cameraInfoKey = "CameraInfo";	///< The key used for attaching camera information

	// Message ID
	private final int MSG_NONE = 0;
	private final int MSG_IDLE = 2;
	private final int MSG_STOPPED = 4;
	private final int MSG_PROGRESS = 5;
	private final int MSG_FINISHED = 6;
	private final int MSG_PAUSED = 7;
	private final int MSG_RESUMED = 8;
	private final int MSG_ERROR = 9;
	private final int MSG_RECOVER = 10;
	
	// State ID
	private final int STATE_PLAYING = 1;
	private final int STATE_STOPPED = 2;
	private final int STATE_PAUSED = 3;
	
	/**
	 * Starts as STATE_STOPPED, so the first play click goes to startPlayThread.
	 */
	private int playState = STATE_STOPPED;	///< Current playing state

	private SurfaceView surfaceView = null;			///< Video view
	private SwitchButton playSwitch = null;			///< Button for play/stop switch
	private Button captureButton = null;			///< Button for capturing a picture
	private Button recordButton = null;				///< Button for starting local recording
	private SwitchButton audioSwitch = null;		///< Button for playing audio
	private ImageButton cameraSelectButton = null;	///< Button for camera list
	private ProgressBar progressBar = null;			///< Progress bar shown at start connection time
	private SeekBar seekBar = null;					///< Seek bar showing playing progress and allow user to seek video playing
	private TextView currentTimeView = null;		///< Text view used for displaying current playing time
	private TextView totalTimeView = null;			///< Text view used for displaying the total time span of this video
	private Random random = null;
	private Handler handler = null;	///< Handler for messages

	/**
	 * startThread and stopThread each join the other before running, so starting and stopping the
	 * player never overlap.
	 */
	private Thread startThread = null;
	private Thread stopThread = null;
	
	private Uri mediaUri = null;	///< Uri of playing media
    private MediaPlayer mediaPlayer = null;	///< Media player sdk handle
    protected DelayedRunner playbackTimer = null;	///< Timer for playback progress
	/**
	 * Stays empty until a camera is chosen in onActivityResult.
	 */
	private String cameraInfo = "";					///< Temp variable for storing camera info
	/**
	 * Set when a camera was chosen. surfaceCreated then starts playback and clears it, so playing
	 * waits until the video surface exists.
	 */
	private boolean pendingStart = false;
	private boolean audioOn = false;	///< Play audio flag
	private boolean recording = false;	///< Local recording flag

	private int captureId = 0;		///< Random number included as part of the file name
	private int recordId = 0;		///< Random number included as part of the file name

	/**
	 * Both times are in milliseconds, as the divisions in onActivityResult show.
	 */
	private long startTime = 0;		///< Start time of history video 
	private long endTime = 0;		///< End time of history video 
	/**
	 * Seek bar position in seconds at the last seek. ProgressUpdater adds it to the player's
	 * played time.
	 */
	private int seekOffset = 0;		///< Seek offset of playing progress

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_vod_player);

		this.bindViews();
		// Must run after bindViews, because it reads surfaceView's layout params.
		this.adjustSurfaceSize();
		this.initRandomAndHandler();
	}

	/**
	 * Assign variables to each UI element through findViewById
	 */
	private void bindViews() {
		
		this.surfaceView = (SurfaceView)this.findViewById(R.id.surfaceview);
		this.surfaceView.getHolder().addCallback(this);
		
		this.playSwitch = (SwitchButton)this.findViewById(R.id.playSwitch);
		this.captureButton = (Button)this.findViewById(R.id.captureButton);
		this.recordButton = (Button)this.findViewById(R.id.recordButton);
		
		this.audioSwitch = (SwitchButton)this.findViewById(R.id.audioSwitch);
		this.cameraSelectButton = (ImageButton)this.findViewById(R.id.cameraSelectButton);
		this.progressBar = (ProgressBar)this.findViewById(R.id.progressbar);
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		this.currentTimeView = (TextView)this.findViewById(R.id.currentTimeView);
		this.totalTimeView = (TextView)this.findViewById(R.id.totalTimeView);

		this.seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Size the video view to the screen width with a 4:3 aspect ratio.
	 */	
	private void adjustSurfaceSize() {
		// Height is width * 3 / 4, for example a width of 1080 gives a height of 810.
		int width = (int) ScreenUtils.getScreenWidth(this);
		int height = (int) (ScreenUtils.getScreenWidth(this) * 3.0f / 4.0);
        ViewGroup.LayoutParams params = this.surfaceView.getLayoutParams();
        params.height = height;
        params.width = width;
        this.surfaceView.setLayoutParams(params);
	}

	/**
	 * Initialize Random and Handler
	 */
	private void initRandomAndHandler() {
		// Unseeded, so each launch produces a different sequence of capture and record ids.
		this.random = new Random();
		
		this.createHandler();
	}
	
	private void createHandler() {
		this.handler = new Handler(this);
	}

	/**
	 * Manage returned data from other Activity's here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches openCameraList. Any result code other than 0 (RESULT_CANCELED) is
		// accepted.
		if (requestCode == 0 && resultCode != 0){
			this.progressBar.setVisibility(View.VISIBLE);

			if (data == null) {
				Logger.error(TAG, "onActivityResult: data is null!");
				// MSG_IDLE hides the progress bar shown above and resets the controls.
				sendMessage(MSG_IDLE);
				return;
			}
			String cameraInfo = data.getStringExtra(cameraInfoKey);
			if(cameraInfo == null || cameraInfo.equals("")){
				sendMessage(MSG_IDLE);
				return;
			}

			// Missing extras default to 0.
			this.startTime = data.getLongExtra("StartTime", 0);
			this.endTime = data.getLongExtra("EndTime", 0);

			// Example: a span of 3,725,000 ms gives hour 1, minute 2 and second 5, shown as
			// "01:02:05".
			int hour = (int)((this.endTime - this.startTime) / (60 * 60 * 1000));
			int minute = (int)((this.endTime - this.startTime) % (60 * 60 * 1000) / (60 * 1000));
			int second = (int)(this.endTime - this.startTime - hour * 3600 * 1000 - minute * 60 * 1000) / 1000;
			String totleTime = String.format("%02d:%02d:%02d", hour, minute, second);

			// Max is in whole seconds, for example 3725 for the span above. abs keeps it positive
			// when endTime is before startTime.
			this.seekBar.setMax((int)Math.abs((this.endTime - this.startTime) / 1000));
			this.totalTimeView.setText(totleTime);

			// Playback is not started here. surfaceCreated starts it when pendingStart is set.
			this.pendingStart = true;
			this.cameraInfo = cameraInfo;
		}
	}
	
	/**
	 * System callback
	 * Use this to exit playing activity gracefully:
	 * 1. stop play
	 * 2. finish activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The stop runs on its own thread, so finish() does not wait for the player to stop.
			this.stopPlayThread();

			this.finish();
		}
		return false;
	}

	/**
	 * System callback after user starts dragging the progress bar
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops progress updates while dragging, so the timer does not move the thumb under the
		// user's finger.
		if (this.playbackTimer != null) {
			this.playbackTimer.cancel();
			this.playbackTimer = null;
		}
	}

	/**
	 * System callback after user stops dragging the progress bar
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(this.mediaPlayer == null)
			return;

		if(seekBar == null)
			return;
		
		this.progressBar.setVisibility(View.VISIBLE);

		// Progress is in seconds. seekTo gets milliseconds, for example 90 becomes 90000.
		final int progress = seekBar.getProgress();

		this.seekOffset = seekBar.getProgress();

		// Touch stays locked until the handler processes a start, pause/resume, error or idle
		// message.
		this.setSeekBarTouchLocked(true);
		
		// Audio and recording are stopped before seeking. The seek itself runs off the UI thread.
		this.stopAudio();
		this.stopRecord();
		Thread localThread = new Thread(new Runnable(){
			public void run() {
				seekTo(progress * 1000);
			}
		}, "LocalTimeThread");
		localThread.start();
	}
	
	/**
	 * Set the progress of history video playing.
	 * @param playTime Relative time since the beginning of history video
	 */
	private synchronized void seekTo(long playTime) {
		try {
			if (this.mediaPlayer == null) {
				return;
			}
			this.mediaPlayer.setPlayedTime(playTime, mediaUri);
			return;

		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (ConversionException e) {
			e.printStackTrace();
		} catch (SdkException e) {
			e.printStackTrace();
		}

		// Reached only when the seek threw: hide the progress bar and unlock the seek bar.
		if (this.handler != null) {
			this.handler.post(new Runnable() {
				public void run() {
					progressBar.setVisibility(View.INVISIBLE);
					setSeekBarTouchLocked(false);
				}
			});
		}
	}
	
	/**
	 * A locked bar consumes every touch by returning true. Each call replaces the previous
	 * listener.
	 */
	private void setSeekBarTouchLocked(final boolean isLocked) {
		
		if(this.seekBar == null)
			return;
		
		this.seekBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	if(isLocked)
            		return true;
                return false;
            }
        });
	}

	/**
	 * System callback for View
	 * Dispatches clicks of the player controls.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.playSwitch:
				this.togglePlay();
				break;
				
			case R.id.captureButton:
				this.capturePicture();
				break;
				
			case R.id.recordButton:
				this.toggleRecord();
				break;
				
			case R.id.audioSwitch:
				this.toggleAudio();
				break;
				
			case R.id.cameraSelectButton:
				this.openCameraList();
				break;
				
			case R.id.fastForwardButton:
				this.fastForward();
				break;
			case R.id.slowDownButton:
				this.slowDown();
				break;
			default:
				break;
		}
	}
	
	private void togglePlay(){
		// The switch stays disabled until a handler message re-enables it.
		this.playSwitch.setEnabled(false);

		this.progressBar.setVisibility(View.VISIBLE);
		
		if(this.playState == STATE_STOPPED) {
			this.startPlayThread();
		} else if(this.playState == STATE_PLAYING) {
			if(this.pausePlayer())
				this.sendMessage(MSG_RESUMED);
			else
				this.sendMessage(MSG_PAUSED);
		} else if(this.playState == STATE_PAUSED) {
			// MSG_RECOVER moves the UI to STATE_PLAYING, MSG_ERROR keeps STATE_PAUSED.
			if(this.resumePlayer())
				this.sendMessage(MSG_RECOVER);
			else
				this.sendMessage(MSG_ERROR);
		}
	}

	/**
	 * Start playing thread
	 */
	private void startPlayThread(){
		this.startThread = new Thread(new Runnable(){
			public void run(){
				// Waits for a pending stop to finish first. If interrupted, it still tries to
				// start.
				try {
					if (stopThread != null) {
						stopThread.join();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Only failure is reported here. Success arrives through onMessageCallback with id
				// MediaPlayer.START_PLAY_SUCCESS.
				if(!startPlayer()) {
					sendMessage(MSG_IDLE);
				}
			}
		}, "Start Playing Thread");

		if (this.startThread != null) {
			this.startThread.start();
		}
	}

    /**
     * @return {@code true}  Succeeded in initializing MediaPlayer SDK
     *         {@code false} Failed to initialize MediaPlayer SDK
     */
	private boolean startPlayer() {
		// When an existing player's getState() returns 1, no new player is created.
		if(this.mediaPlayer != null && this.mediaPlayer.getState() == 1)
			return true;

		boolean success = false;
		try {
			this.mediaUri = Uri.parse(this.cameraInfo);
	        this.mediaPlayer = MediaPlayerFactory.createMediaPlayer(this.mediaUri);
	        // The callback is registered before start, so messages raised during start reach this
	        // activity.
	        this.mediaPlayer.setMessageCallback(this);
	        this.mediaPlayer.start(this.surfaceView);

	        success = true;
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (ConversionException e) {
			e.printStackTrace();
		} catch (SdkException e) {
			e.printStackTrace();
		}

		// Logged whether or not the start succeeded.
		Logger.error(TAG, "startPlayer...");

		return success;
	}

	/**
	 * Stop playing thread
	 */
	private void stopPlayThread(){
		this.stopThread = new Thread(new Runnable(){
			public void run(){
				try {
					// Waits for a running start to finish before tearing the player down.
					if (startThread != null) {
						startThread.join();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				stopPlayer();
				// Sent even when there was no player, so the UI always returns to the stopped
				// state.
				sendMessage(MSG_STOPPED);
			}
		}, "StopPlayThread");

		if (this.stopThread != null) {
			this.stopThread.start();
		}
	}

    /**
     * Stop MediaPlayer SDK
     * @return {@code true}  Succeeded in stop MediaPlayer SDK
     *         {@code false} Failed in stop MediaPlayer SDK
     */
	private boolean stopPlayer() {
		if(this.mediaPlayer == null)
			return false;
		
		// Audio and recording are stopped before the player itself. This runs on the stop thread.
		if(this.audioOn){
			this.mediaPlayer.stopAudio();
			this.audioOn = false;
		}
		
		if(this.recording){
			this.stopRecord();
			this.recording = false;
		}

		this.mediaPlayer.stop();
		// Cleared so later control calls return early as no-ops.
		this.mediaPlayer = null;
		
		Logger.error(TAG, "stopPlayer...");
		
		return true;
	}
	
	/**
	 * Resume MediaPlayer SDK
	 * @return {@code true} - resume successfully
	 *         {@code false} - resume failed
	 */	
	private boolean resumePlayer() {
		try {
			if(this.mediaPlayer == null)
				return false;

			this.mediaPlayer.resume();

			return true;
		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (ConversionException e) {
			e.printStackTrace();
		} catch (SdkException e) {
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Pause MediaPlayer SDK
	 * @return {@code true} - go to pause successfully
	 *         {@code false} - go to pause failed
	 */
	private boolean pausePlayer() {
		try {
			if(this.mediaPlayer == null)
				return false;

			this.mediaPlayer.pause();

			return true;
		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (ConversionException e) {
			e.printStackTrace();
		} catch (SdkException e) {
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Take a snapshot of current playing video.
	 * On success the sound of shooting is played.
	 */
	private void capturePicture(){
		
		if(this.mediaPlayer == null)
			return;

		try {
			// nextInt may be negative, giving names like "mlh-42.jpg".
			this.captureId = this.random.nextInt();
			this.mediaPlayer.capture(StorageUtils.getRootDir().getAbsolutePath(), "mlh" + this.captureId + ".jpg");

			// The shutter sound plays only if capture did not throw.
			SoundPlayer.play(this, R.raw.capture);
		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		}	        
			
	}

	private void toggleRecord(){
		if(this.recording){
			this.stopRecord();
			this.recording = false;
		} else {
			this.startRecord();
			this.recording = true;
		}
	}
	
	/**
	 * Start local recording by calling MediaPlayer SDK record API
	 */
	private void startRecord(){
		if(this.mediaPlayer == null)
			return;
		
		// May be negative, giving names like "mlhRecord-7.mp4".
		this.recordId = random.nextInt();

		try {
			this.mediaPlayer.startRecord(StorageUtils.getRecordDir().getAbsolutePath(), "mlhRecord" + this.recordId + ".mp4");
		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stop local recording by calling MediaPlayer SDK record API
	 */
	private void stopRecord(){
		if(this.mediaPlayer == null)
			return;

		this.mediaPlayer.stopRecord();
	}
	
	private void toggleAudio(){
		if(this.audioOn)
			this.stopAudio();
		else
			this.startAudio();
	}
	
	/**
	 * Start playing audio by calling MediaPlayer SDK play audio API
	 */
	private void startAudio(){
		if(this.mediaPlayer == null)
			return;
		
		try {
			this.mediaPlayer.startAudio();

			// The audio switch shows its off state while audio plays, the same convention
			// playSwitch uses while playing.
			this.audioSwitch.setOffState();

			this.audioOn = true;
		} catch (ConfigException e) {
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stop playing audio by calling MediaPlayer SDK stop audio API
	 */
	private void stopAudio(){
		if(this.mediaPlayer == null)
			return;
		
		this.mediaPlayer.stopAudio();
		this.audioSwitch.setOnState();
		
		this.audioOn = false;
	}
	
	private void openCameraList(){
		Intent intent = new Intent(this, CameraListActivity.class);
		// Request code 0 is matched in onActivityResult. The camera button stays hidden until an
		// idle or stopped message shows it again.
		intent.putExtra("ActivityName", 1);
		this.startActivityForResult(intent, 0);
		
		this.cameraSelectButton.setVisibility(View.INVISIBLE);
	}
	
	private void fastForward()
	{
		if(this.mediaPlayer == null)
			return;
		
		try {
			this.mediaPlayer.fast();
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
	private void slowDown()
	{
		if(this.mediaPlayer == null)
			return;
		
		try {
			this.mediaPlayer.slow();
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
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(holder == null)
			return;
		
		// A pending start consumes the flag. Otherwise an existing player only gets the new
		// surface attached.
		if (this.pendingStart) {
			this.startPlayThread();
			this.pendingStart = false;
		} else {
			if (this.mediaPlayer == null)
				return;

			try {
				this.mediaPlayer.createViewSurface(holder);
			} catch (ConfigException e) {
				e.printStackTrace();
			} catch (PlayerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(this.mediaPlayer == null)
			return;

		// Only the surface is detached. The player keeps running and surfaceCreated reattaches it.
		this.mediaPlayer.destroyViewSurface();
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		
	}
	
	private void sendMessage(int msgId){
		// The handler was created on the UI thread in onCreate, so worker threads can post UI
		// updates through it. Messages are dropped while handler is null.
		Message msg = new Message();
		msg.what = msgId;
		if(this.handler != null)
			this.handler.sendMessage(msg);
	}
	
	private void sendMessage(int msgId, Bundle data){
		// A null bundle drops the message entirely.
		if(data == null)
			return;
		
		Message msg = new Message();
		msg.what = msgId;
		msg.setData(data);
		if(this.handler != null)
			this.handler.sendMessage(msg);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
			case MSG_IDLE:
				this.handleIdleMsg();
				break;
				
			case MSG_STOPPED:
				this.handleStoppedMsg();
				break;

			// Player reported a successful start
			case 1:
				this.playSwitch.setOffState();
				this.playState = STATE_PLAYING;
				this.cameraSelectButton.setVisibility(View.INVISIBLE);
				this.progressBar.setVisibility(View.INVISIBLE);
				this.pendingStart = false;
				this.playSwitch.setEnabled(true);
				
				// Start the progress timer with a one second interval
				this.playbackTimer = new DelayedRunner();
		        // First update after 1000 ms. ProgressUpdater reschedules itself after each run.
		        this.playbackTimer.schedule(new ProgressUpdater(), 1000);
		        this.setSeekBarTouchLocked(false);
				break;
				
			case MSG_FINISHED:
				// Playback end is handled like a user stop, through the stop thread.
				this.stopPlayThread();
				
				// stop timer
				if(this.playbackTimer != null){
					this.playbackTimer.cancel();
					this.playbackTimer = null;
				}
				
				break;
				
			case MSG_PAUSED:
			case MSG_RECOVER:
				this.playSwitch.setOffState();
				this.playState = STATE_PLAYING;
				this.progressBar.setVisibility(View.INVISIBLE);
				this.playSwitch.setEnabled(true);
				this.setSeekBarTouchLocked(false);
				break;
				
			case MSG_RESUMED:
			case MSG_ERROR:
				this.playSwitch.setOnState();
				this.playState = STATE_PAUSED;
				this.progressBar.setVisibility(View.INVISIBLE);
				this.playSwitch.setEnabled(true);
				this.setSeekBarTouchLocked(false);
				break;
				
			case MSG_PROGRESS:
                Bundle bundle = msg.getData();
                if(bundle != null){
                    // Position in seconds, matching the seek bar max.
                    int time = bundle.getInt("PlaybackPos");
					this.seekBar.setProgress(time);
					String timeStr = formatTime(time);
					this.currentTimeView.setText(timeStr);
                }
				break;
				
			default:
				break;
		}
		return false;
	}
	
	/**
	 * Hours are not wrapped: 3725 gives "01:02:05", 90000 gives "25:00:00".
	 */
	private String formatTime(int time){
		int hour = 0;
		int minute = 0;
		int second = 0;

		second = time % 60;
		minute = time / 60 % 60;
		hour = time / 3600;

		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	@Override
	public void onMessageCallback(int msgWhat, int msgArg1, int msgArg2) {
		// Only forwards to the handler. All UI changes happen in handleMessage.
		switch (msgWhat) {
			// Player started successfully
			case MediaPlayer.START_PLAY_SUCCESS:
				sendMessage(1);
				break;

			// Playback reached the end
			case MediaPlayer.VODPLAYER_PLAY_END:
				sendMessage(MSG_FINISHED);

				// The timer is cancelled but kept, and the MSG_FINISHED handler clears the
				// reference.
				if(this.playbackTimer != null){
                    this.playbackTimer.cancel();
                }
				break;

			default:
				break;
		}
	}

	/*
	 * Internal
	 */

    private void handleStoppedMsg() {
		this.playSwitch.setOnState();
		this.playState = STATE_STOPPED;
		this.cameraSelectButton.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.INVISIBLE);
		this.audioSwitch.setOnState();
		this.playSwitch.setEnabled(true);
		this.currentTimeView.setText("00:00:00");
		this.seekBar.setProgress(0);
		
		// Resets the offset so the next playback counts from zero.
		this.seekOffset = 0;
		
		// stop timer
		if(this.playbackTimer != null){
			this.playbackTimer.cancel();
			this.playbackTimer = null;
		}
	}

	/**
	 * Unlike handleStoppedMsg, this leaves the time display, seek bar and audio switch unchanged.
	 */
	private void handleIdleMsg() {
		this.playSwitch.setOnState();
        this.playState = STATE_STOPPED;
        this.progressBar.setVisibility(View.INVISIBLE);
        this.cameraSelectButton.setVisibility(View.VISIBLE);
        this.pendingStart = false;
        this.playSwitch.setEnabled(true);

        this.setSeekBarTouchLocked(false);
    }

	/*
	 * private timer progress
	 */
	private class ProgressUpdater implements Runnable{
		public void run() {
			// An exception skips reschedule, so updates stop until the next start message creates
			// a new timer.
			try{
				if(mediaPlayer != null) {
					long time = mediaPlayer.getPlayedTime();
					
					Bundle data = new Bundle();
					// Example: played time 30 plus seekOffset 90 gives 120, shown as "00:02:00".
					data.putInt("PlaybackPos", (int)time + seekOffset);
					sendMessage(MSG_PROGRESS, data);
				}
					
				if(playbackTimer != null)
			    	playbackTimer.reschedule();
			} catch (PlayerException e) {
				e.printStackTrace();
			} catch (ConfigException e) {
				e.printStackTrace();
			}
	    }
	}
}
