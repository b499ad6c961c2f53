/*
 * Dictionary entry whose constructors each fill a different subset of fields, leaving the rest
 * null or zero. For example, new CalcDictModel("a", 3, 0.5) sets text, key 3 and val 0.5, while
 * name, tag, text2 and value stay null.
 */
package com.talnevio.anteater.model;

public class CalcDictModel {
	public String name;
	public String tag;

	public String text;
	public String text2;
	public String value;

	public int key;

	public double val;

	public CalcDictModel() {
		super();
	}

	public CalcDictModel(String text, String text2, String value) {
		super();
		this.text = text;
		this.text2 = text2;
		this.value = value;
	}

	public CalcDictModel(String text, String text2) {
		super();
		this.text = text;
		this.text2 = text2;
	}

	public CalcDictModel(String text, int key, double val) {
		super();
		this.text = text;
		this.key = key;
		this.val = val;
	}

}
