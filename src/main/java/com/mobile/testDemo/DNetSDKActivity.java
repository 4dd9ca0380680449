/*
 * When created, builds a playback controller for a fixed live-stream URI through
 * NetSdkEngineFactory and registers this activity as its callback. The data and message callbacks
 * are empty, and no playback call is made here.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.valrinia.intelligenceschool.R;
import com.mobile.playback.NetSdkEngineFactory;
import com.mobile.playback.PlayControl;
import com.mobile.playback.PlaybackController;

public class DNetSDKActivity extends Activity implements PlayControl {

	private PlaybackController player;
	private Uri streamUri;
	private static final String logTag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dnet_sdk);
		initPlayer();
	}

	/**
	 * The steps run in order: setCallback needs the controller that the factory has just created.
	 */
	private void initPlayer() {
		// Step First: Get play info
		streamUri = Uri
				.parse("hik://203.0.113.10:8000/live/main/ch01?userId=1&channelNo=0&streamType=1");
		// Step Two: check Uri
		if (null == streamUri) {
			Log.e(logTag, "Uri is null!");
			return;
		}
		// Step Three: Init MediaPlayer
		player = NetSdkEngineFactory.create(streamUri);
		// Step Four: register MediaCallBack
		player.setCallback(this);
	}

	@Override
	public void onDataCallback(int streamMode, byte[] mediaBuf, int mediaLen) {
	}

	@Override
	public void onMessageCallback(int whatAbout, int status, byte[] data) {
	}
}
