/*
 * Response wrapper whose data is a CalcCarModel loan result.
 */
package com.talnevio.anteater.model;

public class CalcCarJsonModel extends BaseJsonModel {
	public CalcCarModel data;
}
