/*
 * Vote option with a key, its text and a long count.
 */
package com.talnevio.anteater.model;

/**
 * 话题投票
 */
public class TopicVoteModel {

	public long count;

	public String key;

	public String vote;
}
