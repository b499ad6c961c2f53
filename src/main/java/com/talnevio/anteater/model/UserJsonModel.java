/*
 * Response wrapper whose data holds the user profile.
 */
package com.talnevio.anteater.model;

public class UserJsonModel extends BaseJsonModel {

	public UserModel data;
}
