// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.utilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.rong.imkit.R;

/**
 * A confirm dialog drawn from a layout with popup_dialog_message, popup_dialog_button_ok and
 * popup_dialog_button_cancel; OK tells the listener.
 */
public class PromptPopupDialog extends Dialog {

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();
    }

    private String message;
    private int layoutRes = R.layout.rc_dialog_popup_prompt_warning;
    private OnPromptButtonClickedListener listener;

    private PromptPopupDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    public static PromptPopupDialog newInstance(Context context, String message) {
        return new PromptPopupDialog(context, message);
    }

    public PromptPopupDialog setLayoutRes(int resId) {
        layoutRes = resId;
        return this;
    }

    public PromptPopupDialog setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        ((TextView) findViewById(R.id.popup_dialog_message)).setText(message);
        findViewById(R.id.popup_dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
            }
        });
        findViewById(R.id.popup_dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
