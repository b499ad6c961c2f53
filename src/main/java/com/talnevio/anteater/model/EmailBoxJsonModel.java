/*
 * Response wrapper holding a list of mailbox records.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * 获取邮箱
 */
public class EmailBoxJsonModel extends BaseJsonModel {

	public ArrayList<EmailBoxModel> data;

}
