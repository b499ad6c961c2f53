/*
 * Response wrapper whose data lists BillModel name, amount and days entries.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

public class BillJsonModel extends BaseJsonModel {
	public ArrayList<BillModel> data;
}
