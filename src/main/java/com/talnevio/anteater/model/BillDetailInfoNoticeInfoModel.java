/*
 * Plain notice summary of description, amount, currency and due date, all held as strings.
 */
package com.talnevio.anteater.model;

public class BillDetailInfoNoticeInfoModel {

	/** 账单的描述 */
	public String name;
	/** 账单的金额 */
	public String amount;
	/** 货币与货币单位 */
	public String currency;
	/** 到期日 */
	public String due_date;
}
