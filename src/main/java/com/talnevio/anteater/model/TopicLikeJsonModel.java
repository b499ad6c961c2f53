/*
 * Response wrapper whose data holds the like result.
 */
package com.talnevio.anteater.model;

/**
 * 点赞的返回
 */
public class TopicLikeJsonModel extends BaseJsonModel {

    public TopicLikeModel data;

}
