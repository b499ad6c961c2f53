/*
 * Response wrapper whose data holds the reminder settings.
 */
package com.talnevio.anteater.model;

/**
 * 提醒设置
 */
public class UserRemindJsonModel extends BaseJsonModel {

    public UserRemindModel data;
}
