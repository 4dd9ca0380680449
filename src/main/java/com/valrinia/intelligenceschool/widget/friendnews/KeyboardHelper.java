/*
 * Static helpers that show or hide the soft keyboard for an EditText through InputMethodManager.
 */
package com.valrinia.intelligenceschool.widget.friendnews;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 评论输入框的软键盘显示与隐藏。
 */
public class KeyboardHelper {

    public static void showKeyboard(Context context, EditText editText) {
        // Focus is taken first so the input method attaches to this field before the show request.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The request uses the field's window token, so the field has to be attached to a
            // window for the keyboard to be hidden.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
