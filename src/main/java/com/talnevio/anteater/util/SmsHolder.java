package com.talnevio.anteater.util;

import android.net.Uri;

public class SmsHolder{

	/**
	 * Shared process-wide value with no locking; it can also be written directly.
	 */
	public static int unreadCount = 0;
	public static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

	public static int getUnreadCount() {
		return unreadCount;
	}
	
	public static void setUnreadCount(int unreadCount) {
		SmsHolder.unreadCount = unreadCount;
	}
	
}
