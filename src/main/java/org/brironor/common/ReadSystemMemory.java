/*
 * Fetches a fresh MemoryInfo from the ActivityManager on each call and formats one of its byte
 * counts with the platform's file-size formatter.
 */
package org.brironor.common;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

/** The device's free and total memory, as text such as "1.50 GB". */
public class ReadSystemMemory {
	private static ActivityManager.MemoryInfo memory(Context ctx) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	public static String getAvailMemory(Context ctx) {
		return Formatter.formatFileSize(ctx, memory(ctx).availMem);
	}

	public static String getTotalMemory(Context ctx) {
		// MemoryInfo.totalMem exists only from API level 16.
		return Formatter.formatFileSize(ctx, memory(ctx).totalMem);
	}
}
