// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.widget;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A message text view whose web addresses become links.
 */
public class AutoLinkTextView extends TextView {

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoLinkMask(Linkify.WEB_URLS);
    }
}
