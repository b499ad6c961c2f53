/*
 * Response wrapper whose data holds one topic detail.
 */
package com.talnevio.anteater.model;

/**
 * 话题详情页
 */
public class TopicJsonModel extends BaseJsonModel {

    public TopicModel data;

}
