/*
 * Shows a bottom popup with four cyclic wheels (year, month, day and hour), opened on today's date
 * with the hour wheel at index 8. Each wheel index maps to a value by a fixed offset: the year is
 * index + 1950, and the month, day and hour are each index + 1. Year and month changes go through
 * onChanged to setupDays, which swaps in a day adapter sized by daysInMonth. On confirm, the four
 * indexes build a java.util.Date that is formatted as "yyyy-MM-dd HH:mm:ss" and handed to the
 * listener; cancel or a release above the panel dismisses the popup.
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
import com.valrinia.intelligenceschool.widget.select_area.adapter.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePopupWindow extends PopupWindow implements OnWheelChangedListener {
    
	private View view;
	private Context context;
	
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	
	private OnDateTimeSelectedListener listener;
	
	private final TextView confirmButton;
    private final TextView cancelButton;

	@SuppressWarnings("deprecation")
	public DatePopupWindow(Context context) {
		super(context);
		this.context = context;
        view = LayoutInflater.from(this.context).inflate(R.layout.select_time_pop, null);
        confirmButton = (TextView) view.findViewById(R.id.tvConfirm);
        cancelButton = (TextView) view.findViewById(R.id.tvCancle);
        
        // This call must come after the button lookups, because setupWheels attaches their click
        // handlers.
        setupWheels();
		setOutsideTouchable(true);
		
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The popup is dismissed only on an ACTION_UP above the top edge of pop_layout;
				// returning true consumes every touch on the root view.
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
        final Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added to get 1-12 for daysInMonth and the month
        // wheel.
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

		yearWheel = (WheelView) view.findViewById(R.id.new_year);
		setupYears(curYear);
		monthWheel = (WheelView) view.findViewById(R.id.new_month);
		setupMonths();
		dayWheel = (WheelView) view.findViewById(R.id.new_day);
		// The day wheel is first sized for the current year and month, before any change listener
		// is attached.
		setupDays(curYear, curMonth);
		hourWheel = (WheelView) view.findViewById(R.id.new_hour);
		setupHours();

		yearWheel.addChangingListener(this);
		monthWheel.addChangingListener(this);
		dayWheel.addChangingListener(this);
		hourWheel.addChangingListener(this);
		
	    // Year index 0 is 1950, so the current year sits at curYear - 1950; month and day subtract
	    // 1 because their wheels start at 1.
	    yearWheel.setCurrentItem(curYear - 1950);
		
		monthWheel.setCurrentItem(curMonth - 1);
		
		dayWheel.setCurrentItem(curDay - 1);
		
		// Hour index 8 shows 09, because the hour wheel starts at 1.
		hourWheel.setCurrentItem(8);

		yearWheel.setVisibleItems(7);
		monthWheel.setVisibleItems(7);
		dayWheel.setVisibleItems(7);
		hourWheel.setVisibleItems(7);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
		    @SuppressWarnings("deprecation")
			@Override
		    public void onClick(View v) {
		        if(listener != null) {
					String time = yearWheel.getCurrentItem() + 1950 + "-" + (monthWheel.getCurrentItem() + 1) + "-" + (dayWheel.getCurrentItem() + 1) + " " + (hourWheel.getCurrentItem() + 1) + ":00:00";
					// The deprecated Date constructor takes the year minus 1900 and a 0-based
					// month, so the month index is passed unchanged; the hour is index + 1 to
					// match the 1-23 wheel.
					Date date = new Date(yearWheel.getCurrentItem() + 1950 - 1900, monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1,hourWheel.getCurrentItem() + 1,0,0);
					// The pattern zero-pads every field: month index 2, day index 4 and hour index
					// 8 become 03, 05 and 09:00:00.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		            listener.onDateTimeSelected(v, sdf.format(date));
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
	 * Sets up year wheel from 1950 to 100 years after the given year
	 */
	private void setupYears(int curYear) {
		// Because the wheel is cyclic, scrolling past curYear + 100 wraps back to 1950.
		int maxYear = curYear+100;
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1950, maxYear);
		adapter.setLabel(" 年");
		yearWheel.setViewAdapter(adapter);
		yearWheel.setCyclic(true);
	}
	
	/**
	 * Sets up month wheel. 
	 */
	private void setupMonths() {
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1, 12, "%02d");
		adapter.setLabel(" 月");
		monthWheel.setViewAdapter(adapter);
		monthWheel.setCyclic(true);
	}
	
	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	private void setupDays(int year, int month) {
		int days = daysInMonth(year, month);
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1, days, "%02d");
		adapter.setLabel(" 日");
		dayWheel.setViewAdapter(adapter);
		dayWheel.setCyclic(true);
	}

	/**
	 * Sets up hour wheel (1-23)
	 */
	private void setupHours() {
		// The values run from 1 to 23, so hour 0 cannot be picked.
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1, 23, "%02d");
		adapter.setLabel(" 时");
		hourWheel.setViewAdapter(adapter);
		hourWheel.setCyclic(true);
	}
    
    private int daysInMonth(int year, int month) {
        // Treats every year divisible by 4 as a leap year, giving February 29 days; any month
        // outside 1-12 keeps the initial 30.
        boolean isLeapYear = (year % 4 == 0);
        int days = 30;
        switch (month) {
        case 1:
            days = 31;
            break;
        case 2:
            days = (isLeapYear) ? 29 : 28;
            break;
        case 3:
            days = 31;
            break;
        case 4:
            days = 30;
            break;
        case 5:
            days = 31;
            break;
        case 6:
            days = 30;
            break;
        case 7:
            days = 31;
            break;
        case 8:
            days = 31;
            break;
        case 9:
            days = 30;
            break;
        case 10:
            days = 31;
            break;
        case 11:
            days = 30;
            break;
        case 12:
            days = 31;
            break;
        }
        return days;
    }

    /**
     * Only a month or year change rebuilds the day wheel, using the year currently shown.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if(wheel == monthWheel || wheel == yearWheel) {
			setupDays(yearWheel.getCurrentItem() + 1950, monthWheel.getCurrentItem() + 1);
        }
    }

    public interface OnDateTimeSelectedListener {
        void onDateTimeSelected(View view, String date);
    }

	public void setOnDateTimeSelectedListener(OnDateTimeSelectedListener listener) {
		this.listener = listener;
	}
}
