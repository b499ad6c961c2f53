/*
 * Wraps a MaterialCalendarView in a popup: picking a date posts the CalendarDay itself on the
 * RxBus and closes the popup. The last picked date is kept in a field and marked selected again
 * whenever the popup is shown through showAtLocation.
 */
package com.talnevio.anteater.view.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.rxbus.RxBus;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.talnevio.anteater.R;

public class CalendarPopup extends BasePopupWindow{
    private MaterialCalendarView calendarView;
    /**
     * Null until the first selection, and kept across dismissals of this instance.
     */
    private CalendarDay selectedDay;

    public CalendarPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_calendar, null));
        initViews();
        bindListeners();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        calendarView = findView(R.id.calendar);
    }

    @Override
    protected void bindListeners() {
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                //设置已经选择的日期
                if(selected) {
                    selectedDay = date;
                    RxBus.getInstance().post(selectedDay);
                }
                // Runs for a deselection too, so unselecting the current date closes the popup
                // without posting anything.
                dismiss();
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        //设置已经选择的日期
        if(selectedDay != null) {
            // Skipped before the first pick, so a fresh popup opens with no date selected.
            calendarView.setDateSelected(selectedDay, true);
        }
    }
}
