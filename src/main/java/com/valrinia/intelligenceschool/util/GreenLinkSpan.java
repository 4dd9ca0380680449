/*
 * A ClickableSpan that draws its text in a fixed green and does nothing when tapped.
 */
package com.valrinia.intelligenceschool.util;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class GreenLinkSpan extends ClickableSpan
{
    @Override
    public void updateDrawState(TextPaint ds)
    {
        // Only the colour is set and super is not called, so the default link colour and underline
        // are not applied.
        ds.setColor(Color.rgb(99, 178, 37));
    }

    @Override
    public void onClick(View widget)
    {
        //click事件这里设置为空
    }
}
