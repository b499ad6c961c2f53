/*
 * Response wrapper holding a list of topics.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * 话题列表
 */
public class TopicListJsonModel extends BaseJsonModel {

	public ArrayList<TopicModel> data;
}
