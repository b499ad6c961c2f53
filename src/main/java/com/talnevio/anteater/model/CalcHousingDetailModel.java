/*
 * One row of the month_pays list, holding tag, payment and remaining amount strings.
 */
package com.talnevio.anteater.model;

public class CalcHousingDetailModel {
	public String tag;
	public String pay;
	public String remain;
}
