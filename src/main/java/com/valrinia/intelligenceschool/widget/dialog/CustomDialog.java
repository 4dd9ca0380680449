/*
 * Dialog with the app's title, message and button layout, assembled by the nested Builder. Setters
 * only store values. create() inflates the layout, applies the values, hooks up the buttons and
 * returns a dialog that still has to be shown.
 */
package com.valrinia.intelligenceschool.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;

/**
 * 应用统一样式的提示对话框：标题、内容和一到两个按钮，由 Builder 创建。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no title and a transparent window background, only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Setters return the builder for chaining; fields stay null until set.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            // The string is resolved right away with the builder's context.
            this.title = context.getString(titleRes);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 按钮文字为空时显示"确定"。
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            // An empty or null label becomes "确定"; the listener may be null.
            this.positiveText = TextUtils.isEmpty(text) ? "确定" : text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * 不设置时只显示确定按钮。
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            // Calling this at all makes the second button appear. An empty label becomes "取消".
            this.negativeText = TextUtils.isEmpty(text) ? "取消" : text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            View view = View.inflate(context, R.layout.widget_dialog_custom, null);
            TextView titleView = (TextView) view.findViewById(R.id.tvDialogTitle);
            TextView messageView = (TextView) view.findViewById(R.id.tvDialogMessage);
            TextView positiveView = (TextView) view.findViewById(R.id.tvDialogPositive);
            TextView negativeView = (TextView) view.findViewById(R.id.tvDialogNegative);
            View buttonDivider = view.findViewById(R.id.vDialogButtonDivider);

            // A null or empty title hides the title view instead of leaving a blank line.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            messageView.setText(message);

            // The confirm button is always shown, with "确定" if setPositiveButton was never called.
            positiveView.setText(positiveText == null ? "确定" : positiveText);
            positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button closes the dialog first, then calls its listener with the
                    // matching DialogInterface button constant.
                    dialog.dismiss();
                    // The listener field is read when the button is tapped, not when create() ran.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            // Without a second button, the divider between the buttons is hidden too.
            if (negativeText == null) {
                negativeView.setVisibility(View.GONE);
                buttonDivider.setVisibility(View.GONE);
            } else {
                negativeView.setText(negativeText);
                negativeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            }
            dialog.setContentView(view);
            return dialog;
        }
    }
}
