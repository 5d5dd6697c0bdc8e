package com.mimevel.utils;

/**
 * Index letters for pinyin-sorted lists.
 */
public class PinyinUtils {

    /**
     * Upper-case first letter of a pinyin string, e.g. "zhongguo" gives "Z". Empty text, or text
     * that does not start with a Latin letter, gives "#".
     */
    public static String getFirstLetter(String pinyin) {
        if (pinyin == null) {
            return "#";
        }
        // Leading blanks are skipped, so " zhong" gives "Z".
        String text = pinyin.trim();
        if (text.length() == 0) {
            return "#";
        }
        // Only ASCII A–Z pass. Digits, accented letters and Chinese characters all give "#",
        // matching the last entry of SideLetterBar.
        char c = Character.toUpperCase(text.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        return "#";
    }
}
