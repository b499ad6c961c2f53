package com.talnevio.anteater.model;

/**
 * All amounts are strings in yuan, per the field docs.
 */
public class CalcWagesModel {
	/** 税后收入(元) */
	public String net;
	/** 缴税(元) */
	public String tax;;
	/** 减免薪酬(元) */
	public String deduct;
	/** 缴纳基数(元) */
	public String base;
}
