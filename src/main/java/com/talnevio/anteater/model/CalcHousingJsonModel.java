/*
 * Response wrapper whose data is a CalcHousingModel loan calculation result.
 */
package com.talnevio.anteater.model;

public class CalcHousingJsonModel extends BaseJsonModel {
	public CalcHousingModel data;
}
