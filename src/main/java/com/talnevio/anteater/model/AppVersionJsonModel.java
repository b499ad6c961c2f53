/*
 * Response wrapper whose data is an UpdateInfo from the update utility.
 */
package com.talnevio.anteater.model;

import com.util.update.UpdateInfo;

public class AppVersionJsonModel extends BaseJsonModel {

	public UpdateInfo data;
}
