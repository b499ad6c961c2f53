/*
 * Response wrapper holding a list of mail site entries.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * 获取邮箱列表
 */
public class EmailListJsonModel extends BaseJsonModel {

	public ArrayList<EmailListModel> data;
}
