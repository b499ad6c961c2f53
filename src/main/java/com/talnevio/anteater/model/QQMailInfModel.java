/*
 * Three strings describing one mail: id, subject text and received date.
 */
package com.talnevio.anteater.model;

public class QQMailInfModel {


    /**
     * 发件人
     */
    public String id;

    /**
     * 正文内容
     */
    public String subj;

    /**
     * 邮件收到日期
     */
    public String date;
}
