/*
 * Response wrapper whose data lists ActConfigServiceModel named groups.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

public class ActConfigServiceJsonModel extends BaseJsonModel{

	public ArrayList<ActConfigServiceModel> data;
}
