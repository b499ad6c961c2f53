package com.talnevio.anteater.model;

import java.util.List;

/**
 * Envelope whose data is a list of strings.
 */
public class BaseResultModel extends BaseJsonModel{
	public List<String> data;
}
