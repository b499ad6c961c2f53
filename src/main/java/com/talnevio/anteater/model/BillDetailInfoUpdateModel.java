/*
 * Holds remaining periods, remaining principal and the current month's payment, all as strings.
 */
package com.talnevio.anteater.model;

public class BillDetailInfoUpdateModel {
	public String period_remain;
	/** 剩余本金 */
	public String amount_remain;
	/** 当月还款 */
	public String amount_curmonth;
}
