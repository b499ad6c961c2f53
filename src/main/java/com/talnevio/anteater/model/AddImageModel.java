/*
 * Adds a url string to BaseModel's result fields and nested data.
 */
package com.talnevio.anteater.model;

public class AddImageModel extends BaseModel {
	public String url;
}
