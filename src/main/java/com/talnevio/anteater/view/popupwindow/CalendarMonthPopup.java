/*
 * Shows a grid of day numbers in a popup; tapping a cell marks it in the adapter, posts the chosen
 * day on the RxBus as a SelectDayModel and closes the popup.
 */
package com.talnevio.anteater.view.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.CalendarMonthAdapter;
import com.talnevio.anteater.model.SelectDayModel;

import java.util.ArrayList;

public class CalendarMonthPopup extends BasePopupWindow {
    private Context context;
    private GridView gridView;
    private CalendarMonthAdapter adapter;

    public CalendarMonthPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_calendarmonth, null));
        // Stored after super because the adapter built in bindListeners needs it; initData is
        // never called here.
        this.context = context;

        initViews();
        bindListeners();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        gridView = findView(R.id.gv_calendarmonth);
    }

    @Override
    protected void bindListeners() {
        // Always 30 entries, whatever the month; the list is final so the click listener can read
        // it.
        final ArrayList<Integer> days = new ArrayList<>();
        for(int i = 1; i <= 30; i++) {
            days.add(i);
        }

        adapter = new CalendarMonthAdapter(context, days, R.layout.item_calendarmonth);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.setSelectedDay(i);
                // Grid position i maps to day i + 1: the fifth cell has i = 4 and posts
                // days.get(4), which is 5.
                RxBus.getInstance().post(new SelectDayModel(days.get(i)));
                dismiss();
            }
        });
    }
}
