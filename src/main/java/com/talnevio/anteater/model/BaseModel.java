package com.talnevio.anteater.model;

/**
 * Envelope whose data is a msg and code pair.
 */
public class BaseModel extends BaseJsonModel {
	public BaseDataModel data;
}
