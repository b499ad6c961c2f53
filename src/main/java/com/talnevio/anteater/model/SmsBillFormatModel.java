/*
 * Bill fields parsed from one SMS, keyed by the message id; the no-arg constructor leaves
 * sms_lastid at 0 and every string null until filled.
 */
package com.talnevio.anteater.model;

/**
 * 短信账单格式化
 */
public class SmsBillFormatModel {

    public SmsBillFormatModel() {
    }

    public SmsBillFormatModel(int sms_lastid) {
        this.sms_lastid = sms_lastid;
    }

    //短信的ID
    public int sms_lastid;

    //短信内容
    public String sms;

    //3个字母代表的银行（Android问题）
    public String bank;

    //总还款金额
    public String money;

    //最小还款额
    public String min;

    //卡号
    public String cardnumber;

    //还款日
    public String due_day;
}
