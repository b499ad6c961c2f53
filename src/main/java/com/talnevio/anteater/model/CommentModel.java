/*
 * Comment record with its topic and reply ids, like count and flag, creation time and author.
 */
package com.talnevio.anteater.model;

/**
 * 评论
 */
public class CommentModel {

	public int id;

	public String content;

	public String id_topic;

	public String id_reply;

	public String num_like;

	public int i_like;

	public String time_create;

	public TopicAuthor author;
}
