/*
 * A ListView that measures its height with an AT_MOST spec of Integer.MAX_VALUE >> 2, the largest
 * size a MeasureSpec's 30 size bits can hold. This makes it take the full height of all its rows
 * instead of scrolling on its own.
 */
package com.talnevio.anteater.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures every row, as MyGridView does, so the list can sit inside a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
