/*
 * Bottom-anchored, full-width dialog that builds one 50 dp row per item, in order, separated by 1
 * px dividers, above a fixed cancel button. Every tap closes the dialog and then reports an index
 * counted upward from the cancel button.
 */
package com.valrinia.intelligenceschool.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;

/**
 * 底部弹出的选项菜单。选项从上到下按 items 的顺序排列，最下方是"取消"。
 * 回调的序号从"取消"往上数：取消为 0，紧挨取消的一项为 1，再往上为 2……
 * 例如 {"拍摄视频", "从本地视频选取"} 中"从本地视频选取"为 1，"拍摄视频"为 2。
 * 未设置 items 时显示选择图片来源：1 为从相册选择，2 为拍照。点击任意一项后关闭。
 */
public class ActionSheetDialog extends Dialog {

    /**
     * Default options. By the counting rule, "拍照" reports 2 and "从相册选择" reports 1.
     */
    private String[] items = new String[]{"拍照", "从相册选择"};
    private OnItemSelectListener listener;
    private LinearLayout itemsLayout;

    public ActionSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_dialog_action_sheet);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The attributes are written back so the full width takes effect.
        window.setAttributes(params);

        itemsLayout = (LinearLayout) findViewById(R.id.llSheetItems);
        findViewById(R.id.tvSheetCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(0);
            }
        });
        // Rows exist right away for the default items; setItems rebuilds them.
        fillItems();
    }

    public void setItems(String[] items) {
        this.items = items;
        fillItems();
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    private void fillItems() {
        // Removing the old rows first lets setItems be called more than once without duplicating
        // rows.
        itemsLayout.removeAllViews();
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            // Dividers go only between rows, so n items give n - 1 dividers.
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(0xFFE5E5E5);
                itemsLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView itemView = new TextView(getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackgroundColor(Color.WHITE);
            itemView.setTextColor(0xFF333333);
            itemView.setTextSize(16);
            itemView.setText(items[i]);
            // Reverses the position. With three items, the top row (i = 0) reports 3 and the
            // bottom row reports 1.
            final int index = items.length - i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            itemsLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    private void select(int index) {
        // Dismisses before notifying, so the listener runs with the sheet already closing.
        dismiss();
        if (listener != null) {
            listener.onItemSelected(index);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }
}
