/*
 * Shows body text that collapses to six lines with a 全文/收起 toggle beneath it. setText shows the
 * full text, resets the state and posts a check that runs after layout. If the check finds more
 * than six lines, it reveals the toggle and collapses the text through applyState. The toggle's
 * click handler flips the shared expanded flag and calls applyState again.
 */
package com.valrinia.intelligenceschool.widget.friendnews;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可收起的正文：超过 6 行时只显示前 6 行，下方"全文"/"收起"切换展开。
 */
public class ExpandTextView extends LinearLayout {

    private static final int MAX_COLLAPSED_LINES = 6;

    private TextView contentText;
    private TextView toggleText;
    private boolean expanded = false;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setTextSize(15);
        contentText.setTextColor(0xFF333333);
        // LinkMovementMethod makes link spans, such as those TextFormatter.format adds, respond to
        // taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        toggleText = new TextView(context);
        toggleText.setTextSize(14);
        toggleText.setTextColor(0xFF576B95);
        toggleText.setPadding(0, 6, 0, 0);
        toggleText.setVisibility(GONE);
        toggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                applyState();
            }
        });
        addView(toggleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        expanded = false;
        // Lifting the line cap before setting the text makes the posted check count the full lines
        // rather than a count capped at six.
        contentText.setMaxLines(Integer.MAX_VALUE);
        contentText.setText(text);
        // The toggle stays hidden unless the posted check finds too many lines, so short text
        // never shows it.
        toggleText.setVisibility(GONE);
        // 行数要等排版后才知道
        contentText.post(new Runnable() {
            @Override
            public void run() {
                // With 8 laid-out lines the toggle appears as "全文" and the text is capped at 6.
                // With exactly 6 lines nothing changes.
                if (contentText.getLineCount() > MAX_COLLAPSED_LINES) {
                    toggleText.setVisibility(VISIBLE);
                    applyState();
                }
            }
        });
    }

    private void applyState() {
        // The expanded flag decides both the line cap and the toggle label, so the two always stay
        // in step.
        contentText.setMaxLines(expanded ? Integer.MAX_VALUE : MAX_COLLAPSED_LINES);
        toggleText.setText(expanded ? "收起" : "全文");
    }
}
