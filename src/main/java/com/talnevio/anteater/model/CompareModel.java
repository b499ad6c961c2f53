/*
 * Comparison entry holding a name plus two string values, all and permonth.
 */
package com.talnevio.anteater.model;

public class CompareModel {

    /** 所有的数据字段 **/
    public String all;
    /** 批量导入数据字段 **/
    public String permonth;

    /** 数据名称 **/
    public String name;



}
