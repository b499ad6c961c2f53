/*
 * Response wrapper holding a list of comments.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * 评论
 */
public class CommentJsonModel extends BaseJsonModel {

	public ArrayList<CommentModel> data;

}
