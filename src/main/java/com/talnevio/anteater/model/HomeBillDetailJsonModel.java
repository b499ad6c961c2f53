/*
 * Response wrapper whose data holds a bill detail page.
 */
package com.talnevio.anteater.model;

/**
 * 账单详情列表
 */
public class HomeBillDetailJsonModel extends BaseJsonModel {

    public HomeBillDetailDataModel data;

}
