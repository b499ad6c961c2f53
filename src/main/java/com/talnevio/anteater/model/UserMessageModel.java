/*
 * User message entry with an int type, time and content.
 */
package com.talnevio.anteater.model;

/**
 * 取用户有没有支付宝绑定
 */
public class UserMessageModel {

	public int type;

	public String time;

	public String content;
}
