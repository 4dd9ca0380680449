/*
 * Wraps a ViewPager that moves to the next page on a timer and pauses while the user drags.
 * autoScrollRunnable compares the time since the last scroll with delay. It then asks the Handler
 * either to move a page and reschedule, or only to reschedule, so each pass posts the next one.
 * Scroll state callbacks keep isDragging, lastScrollTime and currentPosition up to date, and the
 * timer starts only through setWheel(true).
 */
package com.valrinia.intelligenceschool.widget.autoviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valrinia.intelligenceschool.R;

import java.util.ArrayList;
import java.util.List;

public class CycleViewPager extends FrameLayout
        implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Message codes: scrollMessage moves a page, resumeMessage only reschedules.
     */
    private int scrollMessage = 100;
    private int resumeMessage = 101;
    private Handler handler;
    private List<View> pageViews = new ArrayList<>();
    //是否正在拖拽
    private boolean isDragging = false;
    //是否轮播
    private boolean cycleEnabled = true;
    //是否滚动
    private boolean autoScrollEnabled = true;
    //延时
    private int delay = 5000;
    private int currentPosition = 0; //当前item所在的position
    private long lastScrollTime = 0;
    private Context context;

    public CycleViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        LayoutInflater.from(this.context).inflate(R.layout.layout_cycle_view, this, true);

        viewPager = (ViewPager) this.findViewById(R.id.cycle_view_pager);
        viewPager.addOnPageChangeListener(this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // With no pages neither branch runs, so nothing is reposted and the timer chain
                // stops.
                if (msg.what == scrollMessage && pageViews.size() > 0) {
                    if (!isDragging) {
                        //当前页面 + 1
                        int pos = (currentPosition + 1) % pageViews.size();
                        // Example with 5 pages at position 4: (4 + 1) % 5 = 0, which wraps back to
                        // the first page.
                        viewPager.setCurrentItem(pos, true);
                    }
                    // The time stamp and the next post happen even while dragging, so the chain
                    // survives a drag.
                    lastScrollTime = System.currentTimeMillis();
                    // Removing first leaves at most one pending runnable.
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.postDelayed(autoScrollRunnable, delay);
                } else if (msg.what == resumeMessage && pageViews.size() > 0) {
                    //发送停止或开始滚动
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.postDelayed(autoScrollRunnable, delay);
                }
            }
        };
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int count = pageViews.size();
        this.currentPosition = position;
        // With 5 pages, landing on 0 sets currentPosition to 3 and landing on 4 sets it to 1. The
        // non-animated jump to that page happens when scrolling goes idle.
        if (cycleEnabled) {
            if (position == 0) {
                this.currentPosition = count - 2;
            } else if (position == count - 1) {
                this.currentPosition = 1;
            }

            //小圆点索引
            int index = this.currentPosition;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // isDragging stays true until a later state change. SETTLING after a release falls through
        // and clears it.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) { //正在拖动的时候停止滚动
            isDragging = true;
            return;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) { //停止滚动的时候开始滚动
            lastScrollTime = System.currentTimeMillis();
            viewPager.setCurrentItem(currentPosition, false);
        }
        isDragging = false;
    }

    /**
     * 开始,结束循环
     */
    public void setCycle(boolean cycle) {
        cycleEnabled = cycle;
    }

    /**
     * 是否滚动
     */
    public void setWheel(boolean wheel) {
        autoScrollEnabled = wheel;
        // Also forces cycling on. Each call with true posts another runnable, and the next message
        // collapses them to one.
        cycleEnabled = true;
        if (wheel) {
            handler.postDelayed(autoScrollRunnable, delay);
        }
    }

    public void setDelay(int time) {
        delay = time;
    }

    final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (context != null) {
                if (autoScrollEnabled) {
                    // With delay 5000 the cutoff is 4500 ms. A last scroll 4600 ms ago sends a
                    // page move, while one 2000 ms ago only waits another full delay.
                    if (System.currentTimeMillis() - lastScrollTime > (delay - 500)) {
                        //发送滚动消息
                        handler.sendEmptyMessage(scrollMessage);
                    } else {
                        //如果用户还在滚动中，发送开始滚动消息
                        handler.sendEmptyMessage(resumeMessage);
                    }
                }
            }
        }
    };
}
