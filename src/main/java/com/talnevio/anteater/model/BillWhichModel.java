/*
 * Selected bill's due date, card and bank; max_free_days stays -1 until something assigns it.
 */
package com.talnevio.anteater.model;

public class BillWhichModel {
	/**
	 * 到期日
	 */
	public String due_date;
	/**
	 * 卡号
	 */
	public String card_no;
	/**
	 * 银行编号
	 */
	public int id_bank;
	/**
	 * 用户指定的最大免息天数
	 */
	public int max_free_days = -1;
}
