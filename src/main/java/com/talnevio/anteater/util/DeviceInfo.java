/*
 * Reads device and app facts: the OS release string, this package's version name and code, and a
 * device identifier in UUID form. The version lookups fall back to "UNKNOWN" and 0 when
 * PackageManager cannot find the package.
 */
package com.talnevio.anteater.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备相关信息
 */
public class DeviceInfo {
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getVersionName(Context context) {
		String versionName = "UNKNOWN";
		try {
			// 获取application的版本信息
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionName;
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取application的版本信息
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionCode;
	}

	public static String getDeviceId(Context context) {
		if (context == null) {
			return "";
		}

		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Prefixing "" turns a null result into the text "null", so the hashCode calls below never
		// receive null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();

		androidId = ""
				+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The Android ID hash fills the high 64 bits. The low 64 bits OR the device ID hash
		// shifted up 32 with the SIM serial hash and a constant's hash. The same inputs always
		// give the same string.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode() | "ANTEATER".hashCode());
		return deviceUuid.toString();
	}
}
