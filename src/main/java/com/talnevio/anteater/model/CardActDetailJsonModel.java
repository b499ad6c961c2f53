/*
 * Response wrapper whose data holds a list of activity detail records.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * 精选推荐详情数据
 */
public class CardActDetailJsonModel extends BaseJsonModel {

    public ArrayList<CardActDetailModel> data;

}
