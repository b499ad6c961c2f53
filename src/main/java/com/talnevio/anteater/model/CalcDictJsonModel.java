/*
 * Response wrapper whose data lists CalcDictModel dictionary entries.
 */
package com.talnevio.anteater.model;

import java.util.List;

public class CalcDictJsonModel extends BaseJsonModel {
	/**
	 * 字典
	 * 
	 * {@link CalcDictModel}
	 */
	public List<CalcDictModel> data;
}
