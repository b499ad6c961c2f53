package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * Report form entry with a label, field name, default value, captcha flag and a nested list of
 * selectable fields.
 */
public class ReportModel {

    /**
     * 是否包含验证码
     */
    public boolean captcha;

    /**
     * 提示文字
     */
    public String label;

    /**
     * 字段名称
     */
    public String name;
    /**
     * 默认值
     */
    public String value;

    /**
     * 举报原因列表
     */
    public ArrayList<ReportFieldModel> fields;
}
