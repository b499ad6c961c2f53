/*
 * Response wrapper whose data is an AddImageModel holding a url.
 */
package com.talnevio.anteater.model;

public class AddImageJsonModel extends BaseJsonModel {
	public AddImageModel data;
}
