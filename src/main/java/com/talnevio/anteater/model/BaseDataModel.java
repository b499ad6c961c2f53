package com.talnevio.anteater.model;

/**
 * Message and code pair. code is a String here, unlike codel.
 */
public class BaseDataModel {
	public String msg;
	public String code;
}
