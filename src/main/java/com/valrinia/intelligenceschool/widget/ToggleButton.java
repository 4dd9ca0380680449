/*
 * Subclass of the platform ToggleButton that only supplies the standard two-argument constructor.
 */
package com.valrinia.intelligenceschool.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标题栏上的开关按钮，默认隐藏，需要的界面自行显示。
 */
public class ToggleButton extends android.widget.ToggleButton {

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
