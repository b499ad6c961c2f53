package com.talnevio.anteater.model;

/**
 * Common response envelope. Subclasses add a typed data field.
 */
public class BaseJsonModel {
	/** 是否执行成功 */
	public int res;
	/** 返回提示信息 */
	public String msg;
	/** 错误码 */
	public long codel;
}
