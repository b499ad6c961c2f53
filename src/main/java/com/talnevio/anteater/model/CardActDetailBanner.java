/*
 * Banner item that pairs an image address with a target address.
 */
package com.talnevio.anteater.model;

public class CardActDetailBanner {

	/** 图片地址 */
	public String pic;
	/** 跳转地址 */
	public String url;
}
