/*
 * Author id, nickname and avatar attached to topics and comments.
 */
package com.talnevio.anteater.model;

/**
 * 话题作者
 */
public class TopicAuthor {

	public String id;

	public String nickname;

	public String avatar;
}
