package com.talnevio.anteater.model;

/**
 * 获取有没有失效的email
 */
public class EditBankAccountrResultModel {

	/**账号ID**/
	public String id;
	/**是否需要二次认证**/
	public boolean is_second_login;
}
