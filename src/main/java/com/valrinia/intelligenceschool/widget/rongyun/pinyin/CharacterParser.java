/*
 * Converts each Han character in a string to Latin letters and leaves every other character as it
 * is. A lazily created singleton holds an ICU Transliterator on Android 10 and later. Without the
 * transliterator, each character goes through a lookup in a GB2312 range table instead.
 */
package com.valrinia.intelligenceschool.widget.rongyun.pinyin;

import android.icu.text.Transliterator;
import android.os.Build;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音，用于好友的搜索和按字母排序。Android 10 起用系统 ICU 得到全拼；
 * 更早的系统没有该接口，只能按 GB2312 一级汉字的编码区间得到每个字的声母首字母。
 * 非汉字原样保留。
 */
public class CharacterParser {

    /** GB2312 一级汉字按拼音排序，每个首字母的起始编码，最后一个是区间结束 */
    private static final int[] GB_BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * There is one letter per range, so GB_BOUNDS must stay exactly one entry longer than this
     * array, because getInitial reads GB_BOUNDS[i + 1].
     */
    private static final char[] GB_INITIALS = "abcdefghjklmnopqrstwxyz".toCharArray();

    private static CharacterParser instance;

    private Transliterator transliterator;

    public static CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    private CharacterParser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
    }

    /**
     * "张三" 得到 "zhangsan"（旧系统为 "zs"），"Tom" 不变。
     */
    public String getSpelling(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only the CJK Unified Ideographs block from U+4E00 to U+9FA5 is converted; letters,
            // digits and punctuation pass straight through.
            if (c < 0x4E00 || c > 0x9FA5) {
                builder.append(c);
            } else if (transliterator != null) {
                // Spaces in the transliterated output are removed so the syllables join, as in the
                // "zhangsan" example.
                builder.append(transliterator.transliterate(String.valueOf(c)).replace(" ", ""));
            } else {
                builder.append(getInitial(c));
            }
        }
        return builder.toString();
    }

    private char getInitial(char c) {
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                // The two GB2312 bytes are joined big-endian into one code, which is then matched
                // against the half-open ranges [GB_BOUNDS[i], GB_BOUNDS[i + 1]).
                int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
                for (int i = 0; i < GB_INITIALS.length; i++) {
                    if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
                        return GB_INITIALS[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A character that falls outside every range, or that is not encoded as two bytes, is
        // returned unchanged.
        return c;
    }
}
