/*
 * Response wrapper whose data is the list of BankModel entries.
 */
package com.talnevio.anteater.model;

import java.util.List;

public class BankJsonModel extends BaseJsonModel {

	/**
	 * 银行列表信息{@link BankModel}
	 */
	public List<BankModel> data;
}
