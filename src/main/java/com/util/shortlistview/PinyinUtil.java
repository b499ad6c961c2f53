/*
 * Converts Chinese text to pinyin with pinyin4j, using one shared lowercase, toneless output
 * format set up in the constructor. toPinyin walks the text one char at a time and uses only the
 * first reading a character has.
 */
package com.util.shortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j): the full pinyin of a text, or only the initial of each character.
 */
public class PinyinUtil {

    private static final PinyinUtil INSTANCE = new PinyinUtil();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinUtil() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @param full true for the whole pinyin of each character, false for its first letter only.
     *             Characters without pinyin are kept as they are.
     */
    public String toPinyin(String text, boolean full) {
        StringBuilder sb = new StringBuilder();
        if (text == null) return "";
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            // A format error leaves pinyins null, so that character is kept as it is rather than
            // failing the whole text.
            if (pinyins == null || pinyins.length == 0) {
                sb.append(c);
            } else {
                // For a character with several readings the first one is always taken, and the
                // initial is that reading's first letter. So with full set to false, a
                // two-character word becomes two lowercase letters.
                sb.append(full ? pinyins[0] : pinyins[0].substring(0, 1));
            }
        }
        return sb.toString();
    }
}
