/*
 * Holds the own, employer and total monthly contribution amounts as strings.
 */
package com.talnevio.anteater.model;

public class CalcFundModel {
	/** 本人月缴存金额(元) */
	public String in;
	/** 单位月缴存金额(元) */
	public String co;
	/** 月缴存总金额(元) */
	public String sum;
}
