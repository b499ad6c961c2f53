/*
 * Serializable notice for a bill record, holding an amount plus a separate amount_rmb field,
 * several dates and deletion details. Everything is a string apart from is_paid and the two day
 * counts.
 */
package com.talnevio.anteater.model;

import java.io.Serializable;

public class BillDetailNoticeModel implements Serializable{
	/** 账单记录的ID */
	public String id_record;
	/** 是否还款 */
	public int is_paid;
	public String type_delete;
	public String time_delete;
	public String id_generator;
	public String billing_day;
	public String id;
	/** 名称 */
	public String name;
	public String time_create;
	public String amount;
	public int max_free_days;
	public int day_limit;
	public String due_date;

	public String id_user;
	
	public String amount_rmb;
	/** 货币类型 */
	public String currency;
	public String info;
	public String pay_date;

}
