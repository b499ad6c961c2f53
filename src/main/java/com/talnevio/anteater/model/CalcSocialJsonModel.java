/*
 * Response wrapper whose data is a CalcSocialModel contribution breakdown.
 */
package com.talnevio.anteater.model;

public class CalcSocialJsonModel extends BaseJsonModel {
	public CalcSocialModel data;
}
