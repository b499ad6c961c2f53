/*
 * Shows a grid of day numbers and highlights the one cell chosen through setSelectedDay.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;

import java.util.ArrayList;

public class CalendarMonthAdapter extends BaseListAdapter<Integer>{

    /**
     * -1 matches no position, so no cell is highlighted until a day is set.
     */
    private int selectedDay = -1; // 当前选中项的位置
    public CalendarMonthAdapter(Context context, ArrayList<Integer> datas, int... layout) {
        super(datas, layout);
    }

    public void setSelectedDay(int day) {
        this.selectedDay = day;
        // Redraws the list so the old cell loses its highlight and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, Integer item, final int position) {
        TextView dayTv = holder.findView(R.id.tv_item_calendarmonth);
        ImageView dateBgIv = holder.findView(R.id.iv_item_calendarmonth);
        dayTv.setText(""+item);
        // Example: setSelectedDay(0) gives the first cell white text over selected_calendar, and
        // every other cell grey text with no image.
        if(position == selectedDay) { // 选中
            dayTv.setTextColor(Color.WHITE);
            dateBgIv.setImageResource(R.drawable.selected_calendar);
        } else {
            dayTv.setTextColor(ContextCompat.getColor(context,R.color.grey_1));
            dateBgIv.setImageDrawable(null);
        }
    }
}
