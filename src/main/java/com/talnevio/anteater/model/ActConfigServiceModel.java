/*
 * Named group of ActConfigModel entries, which also carries the base result fields.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

public class ActConfigServiceModel extends BaseJsonModel{
	public String name;
	public ArrayList<ActConfigModel> data;
}
