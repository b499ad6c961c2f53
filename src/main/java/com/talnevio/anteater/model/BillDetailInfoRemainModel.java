/*
 * Serializable remaining-balance figures, all strings; being Serializable lets it go into an
 * Intent or Bundle.
 */
package com.talnevio.anteater.model;

import java.io.Serializable;

public class BillDetailInfoRemainModel implements Serializable {
	public String id;
	public String period_remain;
	public String amount_one;
	/** 剩余本金 */
	public String amount_remain;
	public String amount_sum;
	public String amount_all;
}
