/*
 * Serializable trio of max, min and type strings, nested twice inside CityModel.
 */
package com.talnevio.anteater.model;

import java.io.Serializable;

public class CityDetailModel implements Serializable {

	public String max;

	public String min;

	public String type;

}
