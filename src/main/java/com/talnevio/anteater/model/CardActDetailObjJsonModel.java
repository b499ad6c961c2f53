/*
 * Response wrapper whose data holds one activity detail record, not a list.
 */
package com.talnevio.anteater.model;

/**
 * 精选推荐详情数据
 */
public class CardActDetailObjJsonModel extends BaseJsonModel {

    public CardActDetailModel data;

}
