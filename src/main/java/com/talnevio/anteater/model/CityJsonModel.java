/*
 * Response wrapper holding the list of cities.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

public class CityJsonModel extends BaseJsonModel {
	
	public ArrayList<CityModel> data;
}
