/*
 * Carries the number of days chosen for a custom reminder.
 */
package com.talnevio.anteater.model;

/**
 * 点击了那个自定提醒
 */
public class SelectDayModel {

    public SelectDayModel(int day) {
        this.day = day;
    }

    //多少天
    public int day;
}
