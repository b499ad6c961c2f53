package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * Housing loan totals as strings, plus month_pays, a list of CalcHousingDetailModel rows with
 * payment and remaining amounts.
 */
public class CalcHousingModel {
	/** 首月还款额(元) */
	public String first_pay;
	/** 月供(元) */
	public String month_pay;
	/** 每月递减(元) */
	public String more_pay;
	/** 共支付利息(元) */
	public String interest;
	/** 共支付本息额(元) */
	public String total_pay;

	public ArrayList<CalcHousingDetailModel> month_pays;
}
