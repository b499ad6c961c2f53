/*
 * Plain detail record for a bill or loan, with bank number, card number, rates, payment amounts
 * and remaining periods. Most amounts and rates are strings, so any arithmetic needs them parsed
 * first.
 */
package com.talnevio.anteater.model;

public class BillDetailInfoModel {

	public String curvalue;
	public int num_check;
	public String capital;
	public String type;
	/** 银行编号 */
	public int id_bank;
	public String deposit_date;
	public String name;
	public String calc_type;
	/** 卡号 */
	public String card_no;
	public String period_all;
	public int id_product;
	public int loan_type;
	public String period_remain;
	public String remark;
	/** 折扣率 */
	public String discount_rate;
	/** 利率 */
	public String interest_rate;
	public String total_pay;
	public String total_pay_1;
	public String total_pay_2;
	/** 月供 */
	public String month_pay;
	public String month_pay_1;
	public String month_pay_2;
	public String due_day;
}
