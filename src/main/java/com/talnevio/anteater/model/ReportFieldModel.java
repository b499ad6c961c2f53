/*
 * One report form field described by type, name, label and value strings.
 */
package com.talnevio.anteater.model;

public class ReportFieldModel {

    /**
     * 类型 radio单选，text文本
     */
    public String type;

    /**
     * 字段名称
     */
    public String name;

    /**
     * 显示名称
     */
    public String label;

    /**
     * 字段值
     */
    public String value;
}
