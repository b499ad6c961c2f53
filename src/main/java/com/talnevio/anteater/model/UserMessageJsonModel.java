/*
 * Response wrapper holding a list of user message entries.
 */
package com.talnevio.anteater.model;

import java.util.List;

/**
 * 取用户有没有支付宝绑定
 */
public class UserMessageJsonModel extends BaseJsonModel {

	public List<UserMessageModel> data;
}
