/*
 * FAQ entry with an id, a question, an answer and a button flag.
 */
package com.talnevio.anteater.model;

/**
 * 常见问题
 */
public class HelpFAQModel {

	public String id;

	/**
	 * 问题
	 */
	public String q;

	/**
	 * 回答
	 */
	public String a;

	/**
	 * 是否显示已解决即时通的按钮
	 */
	public boolean showAsked;
}
