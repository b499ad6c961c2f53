/*
 * Response wrapper whose data lists BillDetailModel bill entries.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

public class BillDetailJsonModel extends BaseJsonModel{
	/**
	 * 详细信息:
	 * 
	 * {@link BillDetailModel}
	 */
	public ArrayList<BillDetailModel> data;
}
