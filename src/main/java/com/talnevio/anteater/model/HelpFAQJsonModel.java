/*
 * Response wrapper holding a list of FAQ entries.
 */
package com.talnevio.anteater.model;

import java.util.ArrayList;

/**
 * 常见问题
 */
public class HelpFAQJsonModel extends BaseJsonModel {

	public ArrayList<HelpFAQModel> data;

}
