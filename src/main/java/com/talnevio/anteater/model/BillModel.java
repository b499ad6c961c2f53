package com.talnevio.anteater.model;

/**
 * All fields are strings, including amount and days.
 */
public class BillModel {

	/** 名称 */
	public String name;
	/** 金额 */
	public String amount;
	/** 距离天数 */
	public String days;
}
