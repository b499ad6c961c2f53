/*
 * Decides whether the calling process is the main process. It matches its own pid among the
 * running app processes and requires a process name without a colon. A null context gives false.
 */
package com.talnevio.anteater.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 进程判定
 * 
 */
public class ProcessUtils {

	/**
	 * 是否为主进程
	 */
	public static boolean isMainProcess(Context context) {
		boolean isMainProc = false;
		if (context != null) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			int currentPID = android.os.Process.myPid();
			List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			// A match is never reset, so once one entry matches, the result stays true to the end
			// of the loop.
			for (ActivityManager.RunningAppProcessInfo app : processes) {
				// pid为当前进程，且进程名不含‘:’（含‘:’的是其他进程）即为UI进程
				isMainProc = (currentPID == app.pid && !app.processName.contains(":")) ? true : isMainProc;
			}
		}
		return isMainProc;
	}
}
