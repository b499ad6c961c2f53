/*
 * Bill summary with a record count, 7-day and 30-day info strings, a notice flag and which-bill
 * details.
 */
package com.talnevio.anteater.model;

public class BillIndexModel {
	/**
	 * 账单记录数
	 */
	public int count_record;
	/**
	 * 最近七天的账单信息
	 */
	public String days07;
	/**
	 * 最近30天的账单信息
	 */
	public String days30;
	public String hasNotice;
	public BillWhichModel whichinfo;
}
