/*
 * Result row built either from a title alone or from a name and value pair; whichever fields the
 * chosen constructor skips stay null.
 */
package com.talnevio.anteater.model;

public class FundResultModel {
	/** 标题 **/
	public String title;
	/** 数据字段 name **/
	public String name;
	/** 数据字段 value **/
	public String value;


	public FundResultModel(String title) {
		this.title = title;
	}

	public FundResultModel(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
