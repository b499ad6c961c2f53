/*
 * Response wrapper holding one account result: its id and second-login flag.
 */
package com.talnevio.anteater.model;

/**
 * 获取email
 */
public class EditBankAccountrResultJsonModel extends BaseJsonModel {

	public EditBankAccountrResultModel data;
}
