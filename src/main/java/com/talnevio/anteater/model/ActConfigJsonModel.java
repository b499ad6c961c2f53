/*
 * Response wrapper whose data holds a list of ActConfigModel entries.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

public class ActConfigJsonModel extends BaseJsonModel {
	public ArrayList<ActConfigModel> data;
}
