/*
 * Menu screen that opens the live, on-demand or file player activity, depending on the button
 * clicked. No listener is registered in this class, so onClick runs only if the layout or other
 * code attaches it.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrinia.intelligenceschool.R;

public class DemosActivity extends Activity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demos);
	}

	@Override
	public void onClick(View v) {
        // Each case starts a new activity without finishing this one, so going back returns to the
        // menu.
        switch (v.getId()) {
		case R.id.liveButton:
			openLivePlayer();
			break;
		case R.id.vodButton:
			openVodPlayer();
			break;
		case R.id.fileButton:
			openFilePlayer();
			break;

		default:
			break;
		}
	}

	private void openLivePlayer() {
		Intent intent = new Intent(DemosActivity.this,LivePlayerActivity.class);
		startActivity(intent);
	}

	private void openVodPlayer() {
		Intent intent = new Intent(DemosActivity.this,VodPlayerActivity.class);
		startActivity(intent);
	}

	private void openFilePlayer() {
		Intent intent = new Intent(DemosActivity.this,FilePlayerActivity.class);
		startActivity(intent);
	}

}
