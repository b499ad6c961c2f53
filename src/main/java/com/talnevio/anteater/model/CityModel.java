/*
 * Serializable city entry with key, value and display text, sort and spelling letters, and two
 * CityDetailModel blocks.
 */
package com.talnevio.anteater.model;

import java.io.Serializable;

public class CityModel implements Serializable {

	public String key;

	public String val;

	public String text;

	public String sortLetters;
	/**
	 * 所有可用拼写
	 */
	public String allLetters;

	public CityDetailModel ins;
	
	public CityDetailModel gjj;
}
