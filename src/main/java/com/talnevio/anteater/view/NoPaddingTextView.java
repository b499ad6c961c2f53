/*
 * Draws the text moved up by the gap between the font's top and ascent, pulling glyphs closer to
 * the view's top edge.
 */
package com.talnevio.anteater.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoPaddingTextView extends TextView {
    private Paint.FontMetricsInt fontMetrics;

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Metrics are read from the paint at the first draw and reused after that.
        if (fontMetrics == null) {
            fontMetrics = new Paint.FontMetricsInt();
            getPaint().getFontMetricsInt(fontMetrics);
        }
        // top - ascent is zero or negative. For example, top -30 and ascent -26 shift the text up
        // 4 px.
        canvas.translate(0, fontMetrics.top - fontMetrics.ascent);  // top < 0, ascent < 0
        super.onDraw(canvas);
    }
}
