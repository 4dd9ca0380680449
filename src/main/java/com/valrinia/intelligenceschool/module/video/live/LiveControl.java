package com.valrinia.intelligenceschool.module.video.live;

import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.mobile.mediaplayer.MediaPlayer;
import com.mobile.mediaplayer.MediaPlayerFactory;
import com.mobile.mediaplayer.MediaPlayerMessageCallback;

/**
 * 实时预览控制：按播放地址建 com.mobile 播放器，把播放器消息转成 LiveCallBack 的状态码。
 * 状态 0 空闲（可开始），1 取流中（等第一帧），2 播放中。
 */
public class LiveControl implements MediaPlayerMessageCallback {

	private static final int LIVE_INIT = 0;
	private static final int LIVE_STREAM = 1;
	private static final int LIVE_PLAY = 2;

	/** 打开失败 */
	private static final int MSG_LIVE_START_FAIL = 10001;
	/** 开始播放（第一帧已显示） */
	private static final int MSG_LIVE_START_SUCCESS = 10002;
	/** 取流连接异常，需停止 */
	private static final int MSG_LIVE_NETWORK_EXCEPTION = 10006;

	/** Player message: the first frame was shown. */
	private static final int PLAYER_FIRST_FRAME = 1;
	/** Player message: the stream header could not be opened. */
	private static final int PLAYER_OPEN_FAILED = 2;
	/** RTSP engine message: the connection to the stream server broke. */
	private static final int RTSP_CONNECTION_EXCEPTION = 258;

	private volatile int liveState = LIVE_INIT;
	private volatile MediaPlayer mediaPlayer;
	private LiveCallBack liveCallBack;
	private String url;

	public void setLiveCallBack(LiveCallBack liveCallBack) {
		this.liveCallBack = liveCallBack;
	}

	/**
	 * The stream URL the VMS handed out carries its own session, so only the URL is used to play;
	 * the camera's user name and password are not needed for it.
	 */
	public void setLiveParams(String url, String user, String password) {
		this.url = url;
	}

	public int getLiveState() {
		return liveState;
	}

	/**
	 * Blocks while the player connects, so call it off the main thread. An empty URL or a player
	 * that cannot start reports 10001; 10002 follows once the first frame is shown.
	 */
	public void startLive(SurfaceView surfaceView) {
		if (TextUtils.isEmpty(url)) {
			sendMessage(MSG_LIVE_START_FAIL);
			return;
		}
		liveState = LIVE_STREAM;
		try {
			mediaPlayer = MediaPlayerFactory.createMediaPlayer(Uri.parse(url));
			mediaPlayer.setMessageCallback(this);
			mediaPlayer.start(surfaceView);
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer = null;
			liveState = LIVE_INIT;
			sendMessage(MSG_LIVE_START_FAIL);
		}
	}

	public void stop() {
		MediaPlayer player = mediaPlayer;
		mediaPlayer = null;
		if (player != null) {
			player.stop();
		}
		liveState = LIVE_INIT;
	}

	public void stopRecord() {
		MediaPlayer player = mediaPlayer;
		if (player != null) {
			player.stopRecord();
		}
	}

	@Override
	public void onMessageCallback(int messageType, int messageCode, int reserved) {
		switch (messageType) {
		case PLAYER_FIRST_FRAME:
			liveState = LIVE_PLAY;
			sendMessage(MSG_LIVE_START_SUCCESS);
			break;
		case PLAYER_OPEN_FAILED:
			sendMessage(MSG_LIVE_START_FAIL);
			break;
		case RTSP_CONNECTION_EXCEPTION:
			sendMessage(MSG_LIVE_NETWORK_EXCEPTION);
			break;
		default:
			break;
		}
	}

	private void sendMessage(int message) {
		if (liveCallBack != null) {
			liveCallBack.onMessageCallback(message);
		}
	}
}
