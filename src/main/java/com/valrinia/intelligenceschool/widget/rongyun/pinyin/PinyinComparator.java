/*
 * Orders Friend entries by their index letters and puts every entry whose letters do not begin
 * with A-Z after all that do. Null letters are treated as empty, so they land in that trailing
 * group.
 */
package com.valrinia.intelligenceschool.widget.rongyun.pinyin;

import com.valrinia.intelligenceschool.db.Friend;

import java.util.Comparator;

/**
 * 好友按索引字母(Friend.getLetters())排序，不以 A-Z 开头的排在最后，与 SideBar 的 "#" 对应。
 */
public class PinyinComparator implements Comparator<Friend> {

    private static PinyinComparator instance;

    public static PinyinComparator getInstance() {
        if (instance == null) {
            instance = new PinyinComparator();
        }
        return instance;
    }

    @Override
    public int compare(Friend o1, Friend o2) {
        String letters1 = o1.getLetters() == null ? "" : o1.getLetters();
        String letters2 = o2.getLetters() == null ? "" : o2.getLetters();
        boolean other1 = !startsWithLetter(letters1);
        boolean other2 = !startsWithLetter(letters2);
        // Example: "b" against "#" gives other1 false and other2 true, so the result is -1 and the
        // letter entry sorts first.
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        // Within the same group, the whole string is compared without regard to case.
        return letters1.compareToIgnoreCase(letters2);
    }

    private boolean startsWithLetter(String letters) {
        if (letters.isEmpty()) {
            return false;
        }
        char c = Character.toUpperCase(letters.charAt(0));
        return c >= 'A' && c <= 'Z';
    }
}
