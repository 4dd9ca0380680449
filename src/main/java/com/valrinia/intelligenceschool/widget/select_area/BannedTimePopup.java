/*
 * Presents a popup with three cyclic wheels for days (0 to 29), hours (0 to 23) and minutes (0 to
 * 59), plus confirm and cancel buttons. The constructor inflates the layout, wires the wheels and
 * buttons through setupWheels, then sets the window to full width, focusable and closable by
 * outside touches. On confirm, the selected item positions go to the listener registered through
 * setOnConfirmListener unless all three are zero, in which case a toast is shown instead. Cancel
 * and taps above the content panel dismiss the popup.
 */
package com.valrinia.intelligenceschool.widget.select_area;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.select_area.adapter.NumericWheelAdapter;

/**
 * 禁言时间选择弹窗
 */
public class BannedTimePopup extends PopupWindow {

	private View contentView;
	private WheelView dayWheel; // 天
	private WheelView hourWheel;// 时
	private WheelView minuteWheel;// 分
	private Context context;
	private final TextView confirmButton;
	private final TextView cancelButton;

	/**
	 * Null until setOnConfirmListener is called; while null, the confirm button does nothing.
	 */
	private OnConfirmListener listener;
	
	public BannedTimePopup(Context context) {
		super(context);
		this.context = context;
		contentView = LayoutInflater.from(this.context).inflate(R.layout.select_banned_time_pop, null);
		confirmButton = (TextView) contentView.findViewById(R.id.tvConfirm);
		cancelButton = (TextView) contentView.findViewById(R.id.tvCancel);

		setupWheels();

		setOutsideTouchable(true);
		// 设置PopupWindow的View点击事件：点击弹窗内容以外区域时关闭
		contentView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Top of the inner panel within the content view; a release above it counts as an
				// outside tap. Returning true consumes every touch on the content view.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		// 设置PopupWindow的View
		this.setContentView(contentView);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体的半透明背景
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 设置弹出\退出动画
		this.setAnimationStyle(R.style.select_area_anim);

	}

	// 初始化天、时、分三个滚轮及按钮
	private void setupWheels() {
		// Each wheel field is assigned before its setup method runs, because that method
		// configures the field directly.
		dayWheel = (WheelView) contentView.findViewById(R.id.new_day);
		setupDayWheel();
		hourWheel = (WheelView) contentView.findViewById(R.id.new_hour);
		setupHourWheel();
		minuteWheel = (WheelView) contentView.findViewById(R.id.new_min);
		setupMinuteWheel();

		dayWheel.setCurrentItem(0);
		hourWheel.setCurrentItem(0);
		minuteWheel.setCurrentItem(0);

		dayWheel.setVisibleItems(7);
		hourWheel.setVisibleItems(7);
		minuteWheel.setVisibleItems(7);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					// The selected item positions are forwarded as the day, hour and minute
					// counts.
					int days = dayWheel.getCurrentItem();
					int hours = hourWheel.getCurrentItem();
					int minutes = minuteWheel.getCurrentItem();
					
					// An all-zero selection is rejected with a toast and the popup stays open; a
					// valid selection also leaves it open, so closing it after confirm is up to
					// the listener.
					if (days == 0 && hours == 0 && minutes == 0) {
						ToastHelper.showShortToast("\u7981\u8a00\u65f6\u95f4\u8981\u5927\u4e8e\u7b49\u4e8e1\u5206\u949f");
					} else {
						listener.onConfirm(v, days, hours, minutes);
					}
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void setupDayWheel() {
		// Two-digit formatting shows 5 as 05, and the wheel is set cyclic.
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, 0, 29, "%02d");
		adapter.setLabel(" \u5929");
		dayWheel.setViewAdapter(adapter);
		dayWheel.setCyclic(true);
	}

	private void setupHourWheel() {
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, 0, 23, "%02d");
		adapter.setLabel(" \u5c0f\u65f6");
		hourWheel.setViewAdapter(adapter);
		hourWheel.setCyclic(true);
	}

	private void setupMinuteWheel() {
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, 0, 59, "%02d");
		adapter.setLabel(" \u5206\u949f");
		minuteWheel.setViewAdapter(adapter);
		minuteWheel.setCyclic(true);
	}
	
	public void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}
	
	public interface OnConfirmListener {
		void onConfirm(View v, int days, int hours, int minutes);
	}
}
