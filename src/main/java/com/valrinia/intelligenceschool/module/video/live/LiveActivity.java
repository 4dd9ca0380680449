/*
 * Plays one camera's live stream full screen and limits how long it is watched. onCreate reads the
 * camera from the intent, binds the views, loads the native libraries once per process and starts
 * playback on a worker thread. On that thread getPlayUrl logs in through VideoManager and asks
 * VmsClient for the URL, then LiveControl plays into the SurfaceView. LiveControl reports integer
 * codes through LiveCallBack, and MyHandler handles them on the main thread. On 10002 it starts a
 * one-second timer that sends heartbeats through VideoBiz and closes the screen at the end time or
 * after viewSeriesTime ticks.
 */
package com.valrinia.intelligenceschool.module.video.live;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.vmsnet.CameraInfo;
import com.c.vmsnet.StringPair;
import com.c.vmsnet.VmsClient;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.CameraInfo_;
import com.valrinia.intelligenceschool.log.Logger;
import com.valrinia.intelligenceschool.module.video.biz.VideoBiz;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.GlobalConstants;
import com.valrinia.intelligenceschool.util.VideoManager;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.hik.mcrsdk.MCRSDK;
import com.hik.mcrsdk.rtsp.RtspClient;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveActivity extends AppCompatActivity implements SurfaceHolder.Callback,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, LiveCallBack {
	private Button mStartBtn = null;
	private Button mStopBtn = null;
	private RadioGroup mRadioGroup = null;
	private int mStreamType = 1;// 0-主码流，1-子码流
	private VmsClient mVmsNetSDK = null;
	private StringPair mRealPlayURL = null;
	private LiveControl mLiveControl = null;
	private CameraInfo mCameraInfo = new CameraInfo();
	private SurfaceView mSurfaceView = null;
	private ProgressBar mProgressBar = null;
	/**
	 * This flag is static, so the native setup in init runs once per process and not once per
	 * activity.
	 */
	public static boolean isInitLib;
	private Handler mMessageHandler = new MyHandler();
	private boolean mIsRecord = false;
	/**
	 * The value 0 means the title bar and controls are shown and 1 means they are hidden; surface
	 * taps and the 10002 message change it.
	 */
	int state = 0;
	private CameraInfo_ cameraInfo_;
	private ImageView  back_view;
	private RelativeLayout Control;
	private RelativeLayout video_rela;
	private TextView video_content_title;

	private static final String TAG = "LiveActivity";
	private String serverId;
	private String cameraId;
	private String schoolId;
	/**
	 * Counted in timer ticks: a value of 3 sends a heartbeat on ticks 3, 6, 9 and so on.
	 */
	private int heartbeatGap;
	private Handler timeHandler;
	/**
	 * Set to zero only in onCreate, so stopping and restarting the timer keeps counting from where
	 * it was.
	 */
	private long currentViewTime;
	/**
	 * The end time in HH:mm form with the colon removed, for example "21:30" becomes 2130, so it
	 * can be compared with the current time as an integer.
	 */
	private int viewEndTime;
	private int viewSeriesTime;
	private SimpleDateFormat simpleDateFormat;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.live);
		this.getResult();
		setUpView();
		init();
		// If native loading fails, init returns before creating mLiveControl, so playback is not
		// started automatically.
		if (mLiveControl != null) {
			startBtnOnClick();
		}
		// These extras are read after playback has been started. The timer that uses them starts
		// only from MyHandler, which runs on the main thread after onCreate returns.
		serverId = getIntent().getStringExtra("serverId");
		cameraId = getIntent().getStringExtra("cameraId");
		schoolId = getIntent().getStringExtra("schoolId");
		heartbeatGap = getIntent().getIntExtra("heartbeatGap", 3);
		timeHandler = new Handler(getMainLooper());
		currentViewTime = 0;
		String viewEnd = getIntent().getStringExtra("viewEnd");
		viewSeriesTime = getIntent().getIntExtra("viewSeriesTime", 600);
		// The "viewEnd" extra must be present and made only of digits once colons are removed,
		// otherwise replace or parseInt throws.
		viewEndTime = Integer.parseInt(viewEnd.replace(":", ""));

		simpleDateFormat = new SimpleDateFormat("HH:mm");
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick stops timeRunnable from firing again after the activity is
		// gone.
		stopTimeTask();
	}

	private void init() {

		try {
			if (!isInitLib) {
				// Any Throwable is caught here, including a native library that cannot load. In
				// that case the activity closes with a toast and the flag stays false, so the next
				// launch tries again.
				System.loadLibrary("SystemTransform");
				// 初始化
				MCRSDK.init();
				RtspClient.initLib();
				MCRSDK.setPrint(1, null);

				isInitLib = true;
			}
		} catch (Throwable e) {
			isInitLib = false;
			finish();
			ToastHelper.showShortToast("您的手机暂不支持亲子视讯功能");
			return;
		}
		// VmsNetSDK 初始化
		mVmsNetSDK = VmsClient.getInstance();

		mRealPlayURL = new StringPair();
		// 初始化LiveControl
		mLiveControl = new LiveControl();
		mLiveControl.setLiveCallBack(this);
		mVmsNetSDK.setDebugMode(true);
 		Control = (RelativeLayout) findViewById(R.id.Control);
		video_rela = (RelativeLayout) findViewById(R.id.video_rela);
		back_view  = (ImageView)findViewById(R.id.video_content_back);
		back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		video_content_title = (TextView)findViewById(R.id.video_content_title);
		video_content_title.setText(cameraInfo_.getPosition());

		// 标题字体
		video_content_title.setTextColor(Color.WHITE);
		video_content_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_size_20));

	}

	/**
	 * Coming back to this screen closes it instead of resuming, because surfaceDestroyed has
	 * already stopped the stream.
	 */
	protected void onRestart() {
		super.onRestart();
		try {
			ToastHelper.showShortToast("网络繁忙，请稍后重试");
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setUpView() {
		mStartBtn = (Button) findViewById(R.id.liveStartBtn);
		mStartBtn.setOnClickListener(this);
		mStopBtn = (Button) findViewById(R.id.liveStopBtn);
		mStopBtn.setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		mRadioGroup.check(R.id.magRadio);

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap on the video alternates between sliding the title bar and controls out
				// and sliding them back in.
				if (state == 0){
					Animation showAniTop = AnimationUtils.loadAnimation(LiveActivity.this,   R.anim.video_title_out);
					Animation showAniBottom = AnimationUtils.loadAnimation(LiveActivity.this,  R.anim.video_control_out);
					Control.startAnimation(showAniBottom);
					Control.setVisibility(View.GONE);
					video_rela.startAnimation(showAniTop);
					video_rela.setVisibility(View.GONE);
					state +=1;
				}else if (state == 1){
					Animation showAniTop = AnimationUtils.loadAnimation(LiveActivity.this,  R.anim.video_title_in);
					video_rela.startAnimation(showAniTop);
					video_rela.setVisibility(View.VISIBLE);

					Animation showAniBottom = AnimationUtils.loadAnimation(LiveActivity.this,  R.anim.video_control_in);
					Control.startAnimation(showAniBottom);
					Control.setVisibility(View.VISIBLE);
					state -=1;
				}
			}
		});
		mProgressBar = (ProgressBar) findViewById(R.id.liveProgressBar);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mLiveControl != null) {
			// Recording is stopped before the stream while the surface still exists.
			if (mIsRecord) {
				mLiveControl.stopRecord();
				mIsRecord = false;
			}
			mLiveControl.stop();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group.getId() == R.id.radioGroup) {
			switch (group.getCheckedRadioButtonId()) {
			case R.id.mainRadio:
				mStreamType = 0;
				break;
			case R.id.subRadio:
				mStreamType = 1;
				break;
			case R.id.magRadio:
				mStreamType = 2;
				break;
			default:
				break;
			}
			mStreamType = 1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.liveStartBtn:
			startBtnOnClick();// 开始实况
			break;
		case R.id.liveStopBtn:
			stopBtnOnClick();// 停止实况
			break;
		}
	}

	private void startBtnOnClick() {
		mProgressBar.setVisibility(View.VISIBLE);
		// Both buttons stay disabled until MyHandler re-enables them on the next status message
		// from LiveControl.
		mStartBtn.setEnabled(false);
		mStopBtn.setEnabled(false);
		// The login, the URL lookup and the stream start run on a worker thread rather than the UI
		// thread.
		new Thread() {
			public void run() {
				super.run();

				mLiveControl.setLiveParams(getPlayUrl(), cameraInfo_.getUserName(), cameraInfo_.getPassWord());
				// 状态 2 时先停止，状态 0 时开始播放
				if (2 == mLiveControl.getLiveState()) {
					mLiveControl.stop();
				}

				if (mLiveControl.getLiveState() == 0) {
					mLiveControl.startLive(mSurfaceView);
				}
			}
		}.start();
	}

	private void getResult() {
		cameraInfo_  = (CameraInfo_)(getIntent().getSerializableExtra("CAMERAINFO"));
	}

	/**
	 * Gets a session from VideoManager with the camera's credentials, then fills mRealPlayURL
	 * through VmsClient. It returns "" when mRealPlayURL is missing and null when an exception is
	 * thrown.
	 */
	private String getPlayUrl() {
		VideoManager.getInstance().init();
		VideoManager.getInstance().loadLineList();
		String session = VideoManager.getInstance().login(cameraInfo_.getUserName(), cameraInfo_.getPassWord());
		String url ="";
		try {
			if (mVmsNetSDK == null) {
				DebugLog.error("LiveActivity", "mVmsNetSDK is null");
			}
			// For stream type 2 the request uses stream index 0 and takes the result's path. Every
			// other type passes mStreamType and takes the host.
			if (mStreamType == 2) {
				mVmsNetSDK.getRealPlayUrl(GlobalConstants.value, session, cameraInfo_.getCamera_id(), 0, mRealPlayURL);
				if (mRealPlayURL == null){
					DebugLog.info("LiveActivity", "getPlayUrl():: mRealPlayURL is null");
					return "";
				}
				url = mRealPlayURL.getPath();
				DebugLog.info("LiveActivity","getPlayUrl():: url is " + url);
			}else{
				mVmsNetSDK.getRealPlayUrl(GlobalConstants.value, session, cameraInfo_.getCamera_id(), mStreamType, mRealPlayURL);
				if (mRealPlayURL == null){
					DebugLog.info("LiveActivity","getPlayUrl():: mRealPlayURL is null");
					return "";
				}

				url = mRealPlayURL.getHost();
				DebugLog.info("LiveActivity","getPlayUrl():: url is " + url);
			}
		}catch (Exception e){
			Log.e("LiveActivity", "播放视频失败");
			return null;
		}
		return url;
	}

	private void stopBtnOnClick() {
		// The timer is stopped first so no heartbeats go out for a stream that is being closed.
		stopTimeTask();
		if (mLiveControl != null) {
			mLiveControl.stop();
		}
	}

	@Override
	public void onMessageCallback(int message) {
		sendMessageCase(message);
	}

	private void sendMessageCase(int message) {
		if (mMessageHandler != null) {
			// Message.obtain takes a message from the pool. Sending it through mMessageHandler
			// moves handling to the main thread, whichever thread LiveControl reports from.
			Message msg = Message.obtain();
			msg.arg1 = message;
			mMessageHandler.sendMessage(msg);
		}
	}

	public void startTimeTask() {
		// Removing any pending tick before posting means at most one tick is ever waiting, so a
		// repeated 10002 cannot make the timer run twice as fast.
		stopTimeTask();
		timeHandler.postDelayed(timeRunnable, 1000);
	}

	public void stopTimeTask() {
		timeHandler.removeCallbacks(timeRunnable);
	}

	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			currentViewTime++;
			// Both sides compare as HHmm integers: with an end of 2100, the tick at 21:01 gives
			// 2101 > 2100 and closes the screen, while 21:00 does not.
			String currentTime = simpleDateFormat.format(new Date()).replace(":", "");
			if (Integer.parseInt(currentTime) > viewEndTime) {
				ToastHelper.showShortToast("视频已到关闭时间");
				finish();
				return;
			}
			// With the default of 600 the screen closes on tick 601, roughly ten minutes after the
			// timer first started.
			if (currentViewTime > viewSeriesTime) {
				ToastHelper.showShortToast("网络繁忙，请稍后重试");
				finish();
				return;
			}
			// When the gap is 0 or less no heartbeat is sent, and the check also keeps the modulo
			// from dividing by zero.
			if (heartbeatGap > 0 && currentViewTime % heartbeatGap == 0) {
				sendHeartBeat();
			}
			// The runnable schedules itself again, so the timer keeps ticking about once a second
			// until stopTimeTask is called or a check above closes the screen.
			startTimeTask();
		}

	};

	private void sendHeartBeat() {
		VideoBiz videoBiz = new VideoBiz();
		videoBiz.sendHeartbeat(serverId, cameraId, schoolId, new ApiCallback() {
			@Override
			public void onSuccess(Object result) {
				CommonResponse r = (CommonResponse) result;
				Logger.log("------------心跳包发送成功------------");
			}

			@Override
			public void onError(Integer errorCode, String message) {
				Logger.log("------------心跳包发送失败------------");
			}
		});
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			// Every status code re-enables both buttons, including codes that no case below
			// handles.
			mStartBtn.setEnabled(true);
			mStopBtn.setEnabled(true);
			switch (msg.arg1) {
			// Sends one heartbeat at once, starts the one-second timer, clears the progress bar
			// and hides the overlays if they are showing.
			case 10002:
				sendHeartBeat();
				startTimeTask();
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				if (state == 0){
					Animation showAniTop = AnimationUtils.loadAnimation(LiveActivity.this,   R.anim.video_title_out);
					Animation showAniBottom = AnimationUtils.loadAnimation(LiveActivity.this,  R.anim.video_control_out);
					Control.startAnimation(showAniBottom);
					Control.setVisibility(View.GONE);
					video_rela.startAnimation(showAniTop);
					video_rela.setVisibility(View.GONE);
					state +=1;
				}
				break;

			case 10001:
				ToastHelper.showShortToast("打开失败");
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				break;
			// Stops both the timer and the stream. The codes 10007 to 10009 below only show a
			// toast and leave playback running.
			case 10006:
				ToastHelper.showShortToast("网络繁忙，请稍后重试");
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				stopTimeTask();
				if (mLiveControl != null) {
					mLiveControl.stop();
					
				}
				break;
			case 10007:
			case 10008:
			case 10009:
				ToastHelper.showShortToast("网络繁忙，请稍后重试");
				break;
			}
		}
	}

}
