/*
 * Lets the user pick one of seven labels, 01 to 07, from a NumberPicker in a popup. Confirm posts
 * a DayPickerModel with the picked day on the RxBus, and close posts one with -1; both then
 * dismiss. The picker's divider is recolored through reflection on a private NumberPicker field.
 */
package com.talnevio.anteater.view.popupwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.model.DayPickerModel;

import java.lang.reflect.Field;

public class DayPickerPopup extends BasePopupWindow{
    private Context context;
    private NumberPicker dayPicker;
    private TextView closeView;
    private TextView confirmView;

    private String[] days;

    public DayPickerPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_daypicker, null));
        // Set before bindListeners, which reads it to resolve the divider color.
        this.context = context;

        initData();
        initViews();
        bindListeners();
    }

    @Override
    protected void initData() {
        // The picker's range is derived from this array's length, so adding a label widens it.
        days = new String[]{"01", "02", "03", "04", "05", "06", "07"};
    }

    @Override
    protected void initViews() {
        dayPicker = findView(R.id.np_daypicker);
        closeView = findView(R.id.tv_daypicker_close);
        confirmView = findView(R.id.tv_daypicker_confirm);
    }

    @Override
    protected void bindListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm only yields 1 to 7, so -1 lets subscribers tell a close from a choice.
                postDaySelected(-1);
                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picker values are indices 0 to 6; adding one turns index 2, shown as "03", into
                // day 3.
                postDaySelected(dayPicker.getValue() + 1);
                dismiss();
            }
        });

        //设置分割线颜色
        setDividerColor(dayPicker);

        dayPicker.setDisplayedValues(days);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(days.length - 1);
        // With wrapping off the wheel stops at 01 and 07 instead of cycling round.
        dayPicker.setWrapSelectorWheel(false);
    }

    /**
     * 设置分割线颜色
     */
    private void setDividerColor(NumberPicker picker) {
        //获取NumberPicker 所有成员变量
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        // The field is matched by its private name; if no field has that name the loop just ends
        // and the default divider stays.
        for (Field pf : pickerFields) {
            //寻找名字叫做mSelectionDivider的变量名
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                // A missing color resource or a field of another type is printed and swallowed,
                // leaving the divider as it was.
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.grey_4));
                    pf.set(picker, colorDrawable);//设置分界线颜色
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void postDaySelected(int day) {
        RxBus.getInstance().post(new DayPickerModel(day));
    }
}
