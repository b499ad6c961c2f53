/*
 * Carries the int day that was clicked in a day picker.
 */
package com.talnevio.anteater.model;

/**
 * 点击了那个日期
 */
public class DayPickerModel {

    public DayPickerModel(int day) {
        this.day = day;
    }

    public int day;
}
