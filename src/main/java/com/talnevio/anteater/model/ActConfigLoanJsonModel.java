/*
 * Response wrapper whose data is one ActConfigLoanModel with two lists.
 */
package com.talnevio.anteater.model;

public class ActConfigLoanJsonModel extends BaseJsonModel{

	public ActConfigLoanModel data;
}
