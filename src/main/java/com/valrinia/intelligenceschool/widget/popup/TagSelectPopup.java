/*
 * Builds a popup whose content is a padded vertical LinearLayout holding a FlowLayout with one
 * tappable TextView per item. It reports the tapped item's text through OnSelectListener. The
 * constructor sizes the window and runs initLayout, which fills the tags, before setting the
 * container as the content view. The tag at selectedIndex starts selected, and a tap neither
 * changes the selection nor dismisses the popup.
 */
package com.valrinia.intelligenceschool.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.util.DensityUtil;
import com.valrinia.intelligenceschool.widget.FlowLayout;

public class TagSelectPopup extends PopupWindow {
    private FlowLayout flowLayout;
    private Context context;
    private String[] items;
    private ViewGroup.MarginLayoutParams itemParams;
    private LinearLayout container;
    private OnSelectListener listener;
    private int width;
    private int height;
    private int groupIndex = 0;
    private String textColorHex = "#060606";
    private int textSize = 16;

    /**
     * An index outside 0..items.length-1, such as -1, leaves every tag unselected.
     */
    private int selectedIndex;

    public TagSelectPopup(Context context, String[] items, int width, int height,
                          int groupIndex, int selectedIndex) {
        this.context = context;
        this.items = items;
        this.width = width;
        this.height = height;
        this.groupIndex = groupIndex;
        this.selectedIndex = selectedIndex;
        this.setWidth(this.width);
        this.setHeight(this.height);

        initLayout();

        // A transparent background, together with focusable and outside-touchable, lets outside
        // touches and the back key dismiss the window.
        setBackgroundDrawable(new ColorDrawable(0));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(this.container);
        this.update();
        this.setAnimationStyle(R.style.popwin_anim_style);
    }

    private void initLayout() {
        flowLayout = new FlowLayout(context, null);

        // One params object is shared by all tags, and its 10 margins are raw pixels, not dp.
        itemParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        itemParams.leftMargin = 10;
        itemParams.rightMargin = 10;
        itemParams.topMargin = 10;
        itemParams.bottomMargin = 10;

        this.container = new LinearLayout(this.context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        this.container.setOrientation(LinearLayout.VERTICAL);
        // Only this padding is converted from dp; tag padding and margins are in pixels.
        this.container.setPadding(0, (int) DensityUtil.dpToPx(10), 0, (int) DensityUtil.dpToPx(10));
        this.container.setBackgroundColor(this.context.getResources().getColor(R.color.bg_content_gray));
        this.container.addView(flowLayout);

        fillItems();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void fillItems() {
        // Clearing first keeps a repeated call from duplicating tags.
        flowLayout.removeAllViews();
        flowLayout.setBackgroundColor(this.context.getResources().getColor(R.color.bg_content_gray));
        for (int i = 0; i < items.length; i++) {
            TextView textView = new TextView(this.context);
            textView.setGravity(Gravity.CENTER);
            // setTextSize(float) takes scaled pixels, so 17 follows the user's font scale.
            textView.setTextSize(17);
            textView.setPadding(30, 10, 30, 10);
            textView.setMinHeight(40);
            textView.setText(this.items[i]);
            // Both the color state list and the selector background react to setSelected, which is
            // what makes the chosen tag look different.
            textView.setTextColor(ContextCompat.getColorStateList(this.context, R.color.round_education_classification_text_color));
            if (i == this.selectedIndex){
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            // setBackground exists from API 16; older versions use setBackgroundDrawable with the
            // same selector.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.round_education_classification_text_selector));
            } else {
                textView.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.round_education_classification_text_selector));
            }

            // The final copy lets each anonymous listener report its own item.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so it can be set any time before the
                    // first tap.
                    listener.onSelect(items[index]);
                }
            });
            flowLayout.addView(textView, itemParams);
        }
    }

    public interface OnSelectListener {
        void onSelect(String name);
    }
}
