/*
 * Shows a bottom popup with three cyclic wheels (year, month and day) for picking a date no later
 * than today. The constructor seeds the wheels from a "y-m-d" string or, when that string is
 * empty, from today, and wheel indexes map to values by offsets of 1950, 1 and 1. Year and month
 * changes rebuild the day wheel through onChanged and setupDays. Confirm formats the chosen date
 * as "yyyy-MM-dd" and rejects it with a toast if it falls after today. Otherwise it passes the
 * date to the listener without dismissing.
 */
package com.valrinia.intelligenceschool.widget.select_area;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.select_area.adapter.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateSelectPopup extends PopupWindow implements OnWheelChangedListener{

    private View view;
    private Context context;
    
    private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel; 
	
	private OnDateSelectListener listener;
	
	private final TextView confirmButton;
    private final TextView cancelButton;

	@SuppressWarnings("deprecation")
	public DateSelectPopup(Context context,String selectDate) {
		super(context);
		this.context = context;
        view = LayoutInflater.from(this.context).inflate(R.layout.select_date_pop, null);
        confirmButton = (TextView) view.findViewById(R.id.tvConfirm);
        cancelButton = (TextView) view.findViewById(R.id.tvCancle);
        // This call must come after the button lookups, because setupDate attaches their click
        // handlers.
        setupDate(selectDate);
		setOutsideTouchable(true);
		
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The popup is dismissed only on an ACTION_UP above the top edge of popLayout;
				// returning true consumes every touch on the root view.
				int height = view.findViewById(R.id.popLayout).getTop();  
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
    
    private void setupDate(String selectDate) {
        final Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        // A non-empty selectDate must hold at least three dash-separated integers for year, month
        // (1-12) and day; otherwise the array access or Integer.parseInt throws.
        if (!TextUtils.isEmpty(selectDate)) {
			String []date = selectDate.split("-");
			curYear = Integer.parseInt(date[0]);
			curMonth = Integer.parseInt(date[1]);
			curDay = Integer.parseInt(date[2]);
		}
		yearWheel = (WheelView) view.findViewById(R.id.wvYear);
		setupYears(curYear);
		monthWheel = (WheelView) view.findViewById(R.id.wvMonth);
		setupMonths();
		dayWheel = (WheelView) view.findViewById(R.id.wvDay);
		setupDays(curYear, curMonth);

		yearWheel.addChangingListener(this);
		monthWheel.addChangingListener(this);
		dayWheel.addChangingListener(this);
		
		// Year index 0 is 1950, and the month and day wheels start at 1, hence the - 1 on each.
		yearWheel.setCurrentItem(curYear - 1950);
		monthWheel.setCurrentItem(curMonth - 1);
		dayWheel.setCurrentItem(curDay - 1);

		yearWheel.setVisibleItems(7);
		monthWheel.setVisibleItems(7);
		dayWheel.setVisibleItems(7);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
		    @SuppressWarnings("deprecation")
			@Override
		    public void onClick(View v) {
		        if(listener != null) {
					String time = yearWheel.getCurrentItem() + 1950 + "-" + (monthWheel.getCurrentItem() + 1) + "-" + (dayWheel.getCurrentItem() + 1);
					// Date takes the year minus 1900 and a 0-based month, so the month index is
					// passed as is.
					Date date = new Date(yearWheel.getCurrentItem() + 1950 - 1900, monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Removing the dashes from yyyy-MM-dd gives an eight-digit number whose
					// numeric order matches date order, so a plain int comparison against today
					// works; selecting today itself passes.
					String selectTimeStr = sdf.format(date).replace("-", "");
					String dateStr = sdf.format(new Date()).replace("-", "");
					int selectTime = Integer.parseInt(selectTimeStr);
					int currentTime = Integer.parseInt(dateStr);
					if (selectTime > currentTime ) {
						ToastHelper.showShortToast("选择的时间不能比当前时间晚");
						return;
					}
                    // The date is formatted again with the dashes kept, so month index 0 and day
                    // index 8 give "-01-09" after the year.
                    listener.onDateSelected(v, sdf.format(date));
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
     * 返回某个月的天数
     * @param year 年
     * @param month 月
     * @return 天数
     */
	private int daysInMonth(int year, int month) {
		// Years divisible by 4 count as leap years; any month not listed above and other than
		// February gets 30 days.
		boolean isLeapYear = (year % 4 == 0);
		int days;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 2:
			days = isLeapYear ? 29 : 28;
			break;
		default:
			days = 30;
			break;
		}
		return days;
	}

    /**
     * A month or year change rebuilds the day wheel, using the year and month currently shown.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if(wheel == monthWheel || wheel == yearWheel) {
			setupDays(yearWheel.getCurrentItem() + 1950, monthWheel.getCurrentItem() + 1);
        }
    }
	
	public interface OnDateSelectListener {
	    void onDateSelected(View view, String date);
	}
	
	public void setOnDateSelectedListener(OnDateSelectListener listener) {
	    this.listener = listener;
	}

}
