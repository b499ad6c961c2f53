/*
 * Topic record combining subject, category, banner, content and image with counters, per-user like
 * and vote flags, a type code, vote lists and its author.
 */
package com.talnevio.anteater.model;

import java.util.List;

/**
 * 话题数据
 */
public class TopicModel {

	public int id;

	public String subject;

	public String id_category;

	public String banner;

    /**
     * is_top, is_hot and is_reviewed are ints, not booleans; num_share below is a string while the
     * other counts are ints.
     */
    public int is_top;

    public int is_hot;

    public String time_update;

    public int is_reviewed;

    /**
     * 点击量
     */
    public int num_show;

    /**
     * 评论数
     */
    public int num_comment;

    /**
     * 分享数
     */
    public String num_share;

    /**
     * 点赞数
     */
    public int num_like;

    /**
     * 是否已赞标识位
     */
    public int i_like;

    /**
     * 是否已投票标识位
     */
    public int i_vote;

    /**
     * 话题类型 1：普通 2：H5 3：投票 4：点赞 5：套图 6：话题+投票
     */
    public int type;

    public String time_create;

    /**
     * 投票数据
     */
    public List<TopicVoteModel> vote_data;

    /**
     * 投票信息
     */
    public List<TopicVoteModel> vote_info;

    public TopicAuthor author;

    /**
     * 内容
     */
    public String content;

    public String topic_image;
}
