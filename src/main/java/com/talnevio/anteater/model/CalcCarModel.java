package com.talnevio.anteater.model;

/**
 * All amounts are strings in yuan, per the field docs.
 */
public class CalcCarModel {
	/** 首月还款额(元) */
	public String first_pay;
	/** 月供(元) */
	public String month_pay;
	/** 月递减(元) */
	public String more_pay;
	/** 共支付利息(元) */
	public String interest;
	/** 共支付本息额(元) */
	public String total_pay;
}
