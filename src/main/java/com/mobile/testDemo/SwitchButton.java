package com.mobile.testDemo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Two-state button of the player demos. The on state is shown through the selected state of its
 * drawables; the demos call setOnState when the action it starts is available again.
 */
public class SwitchButton extends ImageButton {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnState() {
		setSelected(true);
	}

	public void setOffState() {
		setSelected(false);
	}
}
