/*
 * Holds two ActConfigModel lists, L1 and L2, plus the inherited result fields.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

public class ActConfigLoanModel extends BaseJsonModel{
	
	public ArrayList<ActConfigModel> L1;
	public ArrayList<ActConfigModel> L2;
}
