/*
 * Wraps its own text by hand. Before each measure pass, once the view has a width, every paragraph
 * is broken into lines that fit the content width, character by character. The text is then
 * replaced with that version holding explicit newlines. Because the new lines already fit, later
 * passes rebuild the same string.
 */
package com.talnevio.anteater.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null for empty text. The usable width is the view width minus the left and right
     * padding.
     */
    private String buildWrappedText(TextView tv) {
        String text = tv.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Paint textPaint = tv.getPaint();
        float width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        // Dropping \r makes CRLF text split like LF. A limit of -1 keeps trailing empty strings,
        // so "a\n" gives ["a", ""].
        String[] paragraphs = text.replaceAll("\r", "").split("\n", -1);
        char cutChar;
        StringBuilder wrappedText = new StringBuilder();
        for (String p : paragraphs) {
            float newWidth = textPaint.measureText(p);
            if (newWidth <= width) {
                wrappedText.append(p);
            } else {
                float surplusWidth = 0;
                // 以下使用UTF-16编码,不考虑UTF-32编码的字符(尤其是表情符号,其长度为2)
                for (int i = 0; i != p.length(); ++i) {
                    cutChar = p.charAt(i);
                    // Each char is measured on its own, so kerning between characters is not
                    // counted.
                    float charWidth = textPaint.measureText(String.valueOf(cutChar));
                    surplusWidth = surplusWidth + charWidth;

                    // A char wider than the whole line still goes on a line of its own.
                    if (surplusWidth <= width || surplusWidth == charWidth) {
                        wrappedText.append(cutChar);
                    } else {
                        // The char that overflowed is retried as the first one on the new line.
                        // For example, with width 100 and chars 40 wide: 40 and 80 fit, 120
                        // breaks, and the retry restarts at 40.
                        wrappedText.append("\n");
                        surplusWidth = 0;
                        --i;
                    }
                }
            }
            // Every paragraph gets a newline. split keeps trailing empty paragraphs, so the last
            // newline is one too many and is removed below.
            wrappedText.append("\n");
        }
        // Text is non-empty here, so at least one newline was appended and this cannot underflow.
        wrappedText.deleteCharAt(wrappedText.length() - 1);
        return wrappedText.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is 0 until the first layout, so the first measure leaves the text as it is.
        if (this.getWidth() > 0) {
            String wrap_text = buildWrappedText(this);
            if (!TextUtils.isEmpty(wrap_text)) {
                this.setText(wrap_text);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
