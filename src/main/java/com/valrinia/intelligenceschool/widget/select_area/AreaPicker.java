/*
 * Shows a bottom popup with four cyclic wheels (begin hour, begin minute, end hour and end minute)
 * for choosing a time range within one day. The constructor inflates the layout and wires the
 * wheels and buttons through setupWheels, then sets the popup size, focus, dimmed background and
 * animation. Nothing is tracked while the wheels turn. The confirm handler reads all four current
 * items and checks with isValidRange that the end is later than the begin. It then passes two
 * zero-padded "HH:mm" strings to the registered listener, while cancel or a release above the
 * panel dismisses the popup.
 */
package com.valrinia.intelligenceschool.widget.select_area;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.select_area.adapter.NumericWheelAdapter;

public class AreaPicker extends PopupWindow implements OnWheelChangedListener{

	private WheelView hourBeginWheel;
	private WheelView minuteBeginWheel;
	private WheelView hourEndWheel;
	private WheelView minuteEndWheel;
	private View view;
	private Context context;

	private final TextView confirmButton;
	private final TextView cancelButton;

	private AreaSelectListener listener;

	@SuppressWarnings("deprecation")
	public AreaPicker(Context context) {
		super(context);
		this.context = context;
		view = LayoutInflater.from(this.context).inflate(R.layout.select_hour_min_pop, null);
		confirmButton = (TextView) view.findViewById(R.id.tvConfirm);
		cancelButton = (TextView) view.findViewById(R.id.tvCancle);
		// This call must come after the two button lookups above, because setupWheels attaches
		// their click handlers.
		setupWheels();
		setOutsideTouchable(true);

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The popup is dismissed only on an ACTION_UP whose y lies above the top edge of
				// pop_layout, which is the dimmed area over the panel; returning true consumes
				// every touch on the root view.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}
				return true;
			}
		});

		setContentView(view);
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.select_area_anim);
	}

	private void setupWheels() {
		hourBeginWheel = (WheelView) view.findViewById(R.id.new_hour_begin);
		hourEndWheel = (WheelView) view.findViewById(R.id.new_hour_end);

		setupHours();

		minuteBeginWheel = (WheelView) view.findViewById(R.id.new_min_begin);
		minuteEndWheel = (WheelView) view.findViewById(R.id.new_min_end);
		setupMinutes();

		hourBeginWheel.addChangingListener(this);
		hourEndWheel.addChangingListener(this);
		minuteBeginWheel.addChangingListener(this);
		minuteEndWheel.addChangingListener(this);

		// Both adapters start at 0, so index equals value and the wheels open at 08 hours and 08
		// minutes.
		hourBeginWheel.setCurrentItem(8);
		hourEndWheel.setCurrentItem(8);
		minuteBeginWheel.setCurrentItem(8);
		minuteEndWheel.setCurrentItem(8);

		hourBeginWheel.setVisibleItems(7);
		hourEndWheel.setVisibleItems(7);
		minuteBeginWheel.setVisibleItems(7);
		minuteEndWheel.setVisibleItems(7);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, confirm does nothing, not even the range check; a valid range
				// is reported, but the popup stays open.
				if(listener != null) {
					int beginHour = hourBeginWheel.getCurrentItem();
					int beginMinute = minuteBeginWheel.getCurrentItem();
					int endHour = hourEndWheel.getCurrentItem();
					int endMinute =  minuteEndWheel.getCurrentItem();
					// An equal or reversed range shows a short toast and keeps the popup open
					// without calling the listener.
					if (!isValidRange(beginHour, beginMinute, endHour, endMinute)) {
						ToastHelper.showShortToast("结束时间不能小于等于开始时间");
						return ;
					}
					String beginTimeStr = formatTwoDigits(hourBeginWheel.getCurrentItem()) + ":" + formatTwoDigits(minuteBeginWheel.getCurrentItem());
					String endTimeStr = formatTwoDigits(hourEndWheel.getCurrentItem()) + ":" + formatTwoDigits(minuteEndWheel.getCurrentItem());
					listener.onTimeRangeSelected(v, beginTimeStr ,endTimeStr);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Left-pads single-digit values: 7 gives "07", while 23 gives "23".
	 */
	public String formatTwoDigits(int values){
		if(values<10){
			return "0"+values;
		}else{
			return values+"";
		}
	}

	/**
	 * Sets up the begin and end minute wheels (0-59)
	 */
	private void setupMinutes() {
		// One adapter instance backs both minute wheels, and "%02d" shows the value 5 as 05.
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, 0, 59, "%02d");
		adapter.setLabel("分");
		minuteBeginWheel.setViewAdapter(adapter);
		minuteEndWheel.setViewAdapter(adapter);

		minuteBeginWheel.setCyclic(true);
		minuteEndWheel.setCyclic(true);
	}


	/**
	 * Sets up the begin and end hour wheels (0-23)
	 */
	private void setupHours() {
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, 0, 23, "%02d");
		adapter.setLabel("时    :");
		hourBeginWheel.setViewAdapter(adapter);
		hourEndWheel.setViewAdapter(adapter);

		hourBeginWheel.setCyclic(true);
		hourEndWheel.setCyclic(true);
	}

	/**
	 * Left empty because the selection is read from the wheels only when confirm is pressed.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

	}

	public interface AreaSelectListener {
		void onTimeRangeSelected(View view, String begin, String end);
	}

	public void setOnTimeRangeSelectedListener(AreaSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Compares hours first and minutes only when the hours are equal: 09:30 to 10:00 is valid,
	 * 10:00 to 09:59 is not, and 09:30 to 09:30 is rejected because equal times count as invalid.
	 */
	private boolean isValidRange(int beginHour, int beginMinute, int endHour, int endMinute) {
		if (beginHour > endHour) {
			return false;
		}
		if (beginHour < endHour) {
			return true;
		}
		if (beginMinute >= endMinute) {
			return false;
		}
		return true;
	}
}
