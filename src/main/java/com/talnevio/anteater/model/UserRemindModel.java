package com.talnevio.anteater.model;

/**
 * @description 用户提醒的model
 */
public class UserRemindModel {

    // 用户提醒日
    public int day;
}
