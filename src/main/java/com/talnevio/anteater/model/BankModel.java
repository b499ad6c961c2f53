package com.talnevio.anteater.model;

/**
 * 银行模型
 */
public class BankModel {
	/**
	 * @Field:@key 银行编号
	 */
	public int key;

	/**
	 * @Field:@name 银行名
	 */
	public String name;

	/**
	 * @Field:@alias 别名
	 */
	public String alias;

	/**
	 * A plain field holder, even though its logo type is Parcelable.
	 */
	public BankLogoModel logo;
}
