/*
 * Popup that lists string items as tappable rows in a scroll view, with 1px dividers between them.
 * The row at selectedIndex is coloured green when the rows are built in the constructor. A tap
 * passes the row's index and text to the listener, and the popup stays open until the caller
 * dismisses it.
 */
package com.valrinia.intelligenceschool.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;

/**
 * 单选列表弹窗：每项一行，当前选中项用绿色标出，点击回调位置和文字；弹窗不自行关闭。
 */
public class SelectPopupWindow extends PopupWindow {

    private Context context;
    private String[] items;
    /**
     * The selection is applied only while the rows are built; an index outside the array
     * highlights no row.
     */
    private int selectedIndex;
    private OnSelectListener listener;

    public SelectPopupWindow(Context context, String[] items, int width, int height,
                             int groupIndex, int selectedIndex) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
        // Width and height are given in pixels or as LayoutParams constants.
        setWidth(width);
        setHeight(height);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(0xFFFFFFFF);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container);
        fillItems(container);

        // A transparent background drawable is set so that outside touches and the back key can
        // dismiss the focusable popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(scrollView);
        setAnimationStyle(R.style.popwin_anim_style);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void fillItems(LinearLayout container) {
        for (int i = 0; i < items.length; i++) {
            // A divider goes before every row except the first, so n items produce n-1 dividers.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFE5E5E5);
                container.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(15);
            // Padding values are raw pixels, not dp.
            textView.setPadding(40, 30, 40, 30);
            textView.setText(items[i]);
            textView.setTextColor(i == selectedIndex ? 0xFF1AAD19 : 0xFF333333);
            // A final copy of the loop index is captured, so each row reports its own position.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener is read at tap time, and the text comes from the array
                        // given to the constructor.
                        listener.onSelect(index, items[index]);
                    }
                }
            });
            container.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnSelectListener {
        void onSelect(int position, String value);
    }
}
