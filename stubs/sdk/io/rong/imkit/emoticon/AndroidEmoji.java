// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.emoticon;

/**
 * Emoji in text. The kit's emoji images are not here, so the system font draws them.
 */
public class AndroidEmoji {

    public static CharSequence ensure(String input) {
        return input;
    }
}
