package com.talnevio.anteater.util;

import android.net.Uri;

public class SmsHolder{

	/**
	 * The index of the server environment in api_hosts (0 RELEASE, 1 TEST). Shared process-wide
	 * with no locking; it can also be written directly.
	 */
	public static int hostIndex = 0;
	public static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

	public static int getHostIndex() {
		return hostIndex;
	}
	
	public static void setHostIndex(int hostIndex) {
		SmsHolder.hostIndex = hostIndex;
	}
	
}
