/*
 * Static text helpers. They build spanned strings that scale or colour a range, replace one
 * substring with its URL-encoded form, and trim EditText input to two decimal places or to a value
 * of at most 480. The two limit methods take the current text and the field, and they rewrite the
 * field in place only when the text breaks the limit.
 */
package com.talnevio.anteater.util;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TextHelper {
    public static SpannableString applyRelativeSize(String text, int start, int end, float size) {
        SpannableString ss = new SpannableString(text);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(size);
        // start is inclusive and end is exclusive; EXCLUSIVE_EXCLUSIVE keeps text typed at either
        // edge out of the span.
        ss.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static SpannableString applyRelativeSizeAndColor(String text, int start, int end,
                                                            float size, int color) {
        SpannableString ss = new SpannableString(text);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(size);
        ss.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        ss.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static String encodeOccurrences(String source, String occurrence) {
        String result = source;
        // A source without the occurrence is returned unchanged, and a null source throws here.
        if (source.contains(occurrence)) {
            try {
                String encodeOccurrence = URLEncoder.encode(occurrence, "UTF-8");
                // Every occurrence is replaced; "%" encodes to "%25", so "10%" becomes "10%25".
                result = source.replace(occurrence, encodeOccurrence);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 限制输入框只能是两位小数
     *
     * @param s
     * @param editText
     */
    public static void limitDecimalPlaces(Editable s, EditText editText) {
        String value = s.toString();
        if (value.contains(".")) {
            // A lone "." is cleared.
            if (value.length() == 1) {
                editText.setText("");
            } else if (value.length() - 1 - value.indexOf(".") > 2) {
                String newS = value.substring(0, value.indexOf(".") + 3);
                editText.setText(newS);
                editText.setSelection(newS.length());
            }
        }
    }

    /**
     * 限制输入框最多输入480
     *
     * @param charSequence
     * @param editText
     */
    public static void limitMaxValue(CharSequence charSequence, EditText editText) {
        try {
            // Text that is not an integer, such as "1.5", throws and stays as it is. A value above
            // 480, such as "500", is replaced by "480" with the cursor after its three digits.
            if (!TextUtils.isEmpty(charSequence) && Integer.parseInt(charSequence.toString()) > 480) {
                editText.setText("480");
                editText.setSelection(3);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
