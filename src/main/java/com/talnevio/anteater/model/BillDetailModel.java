/*
 * Serializable bill entry with amount, due date, payment state and a nested record and notice.
 * Both nested types are also Serializable, which Java serialization needs to write the whole
 * object graph. Adding a field of a non-serializable type would make serialization throw.
 */
package com.talnevio.anteater.model;

import java.io.Serializable;

public class BillDetailModel implements Serializable {
	public long num;
	/** 账单的ID */
	public String id;
	/** 账单的描述 */
	public String name;
	/** 账单的金额 */
	public String amount;
	/** 货币与货币单位 */
	public String currency;
	/** 信息 */
	public String info;
	public int id_type;
	public int busType;
	/**
	 * 记录排序标识
	 */
	public int position;
	public int index_type;
	/** 账单的到期时间 */
	public String due_date;
	/** 账单记录的ID */
	public String id_record;
	/** 是否还款 */
	public int is_paid;
	public String link;
	/** 最大免息天数 */
	public int max_free_days;
	public int day_limit;
	public int status;
	public String pic_card;
	public String info_create;
	public String info_update;

	public BillDetailRecordModel record;
	public BillDetailNoticeModel notice;
}
