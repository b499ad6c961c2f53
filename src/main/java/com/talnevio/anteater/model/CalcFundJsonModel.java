/*
 * Response wrapper whose data is a CalcFundModel contribution breakdown.
 */
package com.talnevio.anteater.model;

public class CalcFundJsonModel extends BaseJsonModel {
	public CalcFundModel data;
}
