/*
 * Wraps the text in a SpannableString and adds clickable spans for web addresses.
 */
package com.valrinia.intelligenceschool.widget.friendnews;

import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * 班级圈正文格式化：把其中的网址变成可点击的链接。
 */
public class TextFormatter {

    public static CharSequence format(String content) {
        // Null content becomes an empty spannable, so callers always get a non-null result.
        SpannableString text = new SpannableString(content == null ? "" : content);
        // Only web URLs are linked; emails and phone numbers are left as plain text.
        Linkify.addLinks(text, Linkify.WEB_URLS);
        return text;
    }
}
