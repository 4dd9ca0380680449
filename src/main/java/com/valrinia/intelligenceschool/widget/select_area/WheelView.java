/*
 * Keeps one selected index plus a pixel offset, and derives everything it draws from these two
 * values. Drags and flings feed pixel deltas into doScroll, which moves the selection whenever the
 * offset passes half a row and keeps the remainder. A Scroller drives flings through
 * computeScroll; once motion stops, a second animation snaps the offset back to zero. Each measure
 * and each draw rebuilds the detached row layout around the selection, reads the row height from
 * its first child, and then hands the rows back to the recycler.
 */
package com.valrinia.intelligenceschool.widget.select_area;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或快速滑动选择一项，松手后停在最近的一项上，选中项在中间两条线之间。
 * 选中项改变时通知 OnWheelChangedListener。循环模式下首尾相接。
 * 项的 View 放在不挂到窗口的 itemsLayout 里，由 onDraw 平移后画出；滚出范围的项交给
 * WheelViewRecycler 复用。
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean isCyclic = false;

    private LinearLayout itemsLayout;
    /** itemsLayout 第一个子 View 对应的项序号，循环模式下可为负数 */
    private int firstItem;
    /**
     * A value of 0 means the rows have not been measured yet; getItemHeight and onMeasure rebuild
     * the rows to fill it in.
     */
    private int itemHeight = 0;
    private WheelViewRecycler recycler = new WheelViewRecycler(this);

    /** 选中项中心相对控件中心的偏移，向下为正，始终在半个项高之内 */
    private int scrollingOffset;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller position already passed to doScroll, so each frame applies only the difference.
     */
    private int lastScrollY;
    /**
     * True while the running Scroller animation is the snap started by justify, so its end is not
     * followed by another snap.
     */
    private boolean justifying;

    private Paint linePaint;
    private Paint shadePaint;

    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch down stops any fling or snap in progress, so the finger takes over at
                // the current offset; returning true lets the detector report the rest of the
                // gesture.
                scroller.forceFinished(true);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous position minus the current one, so it is negated to
                // make a downward drag positive.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts from 0 to match lastScrollY, and the very large bounds let it
                // run until its velocity dies out.
                lastScrollY = 0;
                justifying = false;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(2);
        shadePaint = new Paint();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // Example: if index 8 was selected and a 5-item adapter is set, the index is clamped to 4;
        // an empty adapter gives 0. Listeners are not told about this change.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollingOffset = 0;
        resetItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        resetItems();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        resetItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 非循环模式下越界的序号被忽略，循环模式下取模。
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Example with 10 items: -3 becomes 7, and 12 becomes 2.
            while (index < 0) {
                index += count;
            }
            index %= count;
        }
        // Listeners get the old and new index only on a real change; scrollingOffset is left as it
        // is, which doScroll depends on.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            invalidate();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * 按拖动距离移动，每越过半个项高就换一次选中项；非循环模式到头后停住。
     */
    private void doScroll(int delta) {
        // getItemHeight may build and measure the rows here if they have not been measured yet.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || getItemHeight() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        scrollingOffset += delta;
        // Example: with itemHeight 40, currentItem 5, offset 0 and delta +25, the offset becomes
        // 25, steps is round(0.625) = 1, and the target is 4.
        int steps = Math.round((float) scrollingOffset / itemHeight);
        int target = currentItem - steps;
        if (isCyclic) {
            scrollingOffset -= steps * itemHeight;
            while (target < 0) {
                target += count;
            }
            target %= count;
        } else {
            if (target < 0) {
                target = 0;
            } else if (target >= count) {
                target = count - 1;
            }
            // Only the steps actually taken are removed from the offset, so in the example it
            // becomes 25 - 40 = -15, and row 4 now sits 15 pixels above centre.
            scrollingOffset -= (currentItem - target) * itemHeight;
            // Dragging past the first or last row would open a gap, so the offset is pinned at 0
            // and any fling stops there.
            boolean atEnd = (target == 0 && scrollingOffset > 0) || (target == count - 1 && scrollingOffset < 0);
            if (atEnd) {
                scrollingOffset = 0;
                scroller.forceFinished(true);
            }
        }
        setCurrentItem(target);
        invalidate();
    }

    private void justify() {
        if (scrollingOffset != 0) {
            justifying = true;
            lastScrollY = 0;
            // The scroll runs from 0 to -scrollingOffset, so the deltas that computeScroll adds up
            // cancel the offset; an offset of -15 scrolls by +15.
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing, and each call turns the Scroller's absolute
        // position into a delta for doScroll.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // A finished fling is followed by a snap, while a finished snap only clears the flag,
            // so the two never loop.
            if (scroller.isFinished()) {
                if (justifying) {
                    justifying = false;
                } else {
                    justify();
                }
            } else {
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a parent, such as a ScrollView, from taking over vertical drags on this wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // The detector runs first, so a fling started by this ACTION_UP leaves the Scroller busy.
        // Only a release without a fling snaps here; a fling snaps from computeScroll when it
        // ends.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    /**
     * Drops both the recycled rows and the current rows and zeroes itemHeight; a new layout is
     * requested because the measured height is itemHeight times visibleItems.
     */
    private void resetItems() {
        recycler.clearItems();
        itemsLayout.removeAllViews();
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    /**
     * 让 itemsLayout 正好装着选中项上下各 visibleItems / 2 + 1 项。
     */
    private void buildItems() {
        itemsLayout.removeAllViews();
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Example: 5 visible rows give a half of 3, so with currentItem 7 the range starts at 4
        // and holds 7 rows.
        int half = visibleItems / 2 + 1;
        NumberRange range = new NumberRange(currentItem - half, half * 2 + 1);
        // onDraw uses firstItem to find the selected child at index currentItem - firstItem.
        firstItem = range.getStart();
        for (int i = range.getStart(); i <= range.getEnd(); i++) {
            itemsLayout.addView(getItemView(i));
        }
    }

    private View getItemView(int index) {
        int count = viewAdapter.getItemsCount();
        // Out-of-range indices reach the adapter only in cyclic mode, and they are wrapped first,
        // so with 10 items -2 becomes 8. Otherwise a blank row pads each end, so the first and
        // last rows can still sit at the centre.
        if (isCyclic || (index >= 0 && index < count)) {
            while (index < 0) {
                index += count;
            }
            index %= count;
            return viewAdapter.getItem(index, recycler.getCachedItem(), itemsLayout);
        }
        return viewAdapter.getEmptyItem(recycler.getSpareItem(), itemsLayout);
    }

    /**
     * 把当前的项交给回收器，下次 buildItems 时复用。
     */
    private void recycleAll() {
        recycler.recycleItems(itemsLayout, firstItem, new NumberRange());
    }

    private void layoutItems(int width) {
        // The width is exact and the height unspecified, so every row takes its full natural
        // height; itemHeight comes from the first row, which relies on all rows being equally
        // tall.
        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
        if (itemsLayout.getChildCount() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }

    private int getItemHeight() {
        if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            buildItems();
            // Before layout, getWidth() is 0, so a width of 1 is used for this measure.
            layoutItems(getWidth() > 0 ? getWidth() : 1);
            recycleAll();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        buildItems();
        // The rows are measured at their wrap width, capped by the parent's size unless that size
        // is unspecified, so contentWidth is the width of the widest row.
        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int contentWidth = itemsLayout.getMeasuredWidth();
        if (itemsLayout.getChildCount() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
        // The rows were built only for measuring; handing them back lets the next build reuse
        // them.
        recycleAll();

        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : contentWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // Example: itemHeight 40 with 5 visible rows and no padding gives 200 pixels.
        int contentHeight = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : contentHeight;
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // The rows are rebuilt and laid out on every frame because currentItem may have changed
        // since the last draw.
        buildItems();
        layoutItems(getWidth());
        int height = getHeight();
        int width = getWidth();

        // 选中项 (下标 currentItem - firstItem) 的中心画在控件中心再加 scrollingOffset 处
        int top = (currentItem - firstItem) * itemHeight + (itemHeight - height) / 2;
        canvas.save();
        canvas.translate(0, -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        recycleAll();

        // With the same numbers lineTop is 80, so the two lines bound the selected row at 80 and
        // 120.
        int lineTop = (height - itemHeight) / 2;
        canvas.drawLine(0, lineTop, width, lineTop, linePaint);
        canvas.drawLine(0, lineTop + itemHeight, width, lineTop + itemHeight, linePaint);

        // 上下两端渐隐
        shadePaint.setShader(new LinearGradient(0, 0, 0, lineTop, 0xEEFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, lineTop, shadePaint);
        shadePaint.setShader(new LinearGradient(0, lineTop + itemHeight, 0, height, 0x00FFFFFF, 0xEEFFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, lineTop + itemHeight, width, height, shadePaint);
    }
}
