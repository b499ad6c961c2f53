package com.talnevio.anteater.model;

/** 工资/资产 **/
public class MoneyLimit {
	/**数值**/
	public String value;
	/**中文币种**/
	public String currency_cn;
	/**英文币种**/
	public String currency_en;
}
