/*
 * Response wrapper whose data is a single BillIndexModel summary.
 */
package com.talnevio.anteater.model;

public class BillIndexJsonModel extends BaseJsonModel {
	public BillIndexModel data;
}
