/*
 * Response wrapper whose data is a CalcWagesModel net pay breakdown.
 */
package com.talnevio.anteater.model;

public class CalcWagesJsonModel extends BaseJsonModel {
	public CalcWagesModel data;
}
