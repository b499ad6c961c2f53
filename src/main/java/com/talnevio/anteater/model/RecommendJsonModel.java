/*
 * Response wrapper whose data holds one recommendation entry.
 */
package com.talnevio.anteater.model;

/**
 * 我的找信用卡页面的根推荐
 */
public class RecommendJsonModel extends BaseJsonModel {

    public RecommendModel data;

}
