package com.melralor.appcore.utils;

import android.content.Context;

/**
 * Dates as text.
 */
public class MelralorDate {

	private static final long SECOND = 1000;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Time since the date, in Spanish: "hace N s", "hace N min", "hace N h", "hace N d".
	 */
	public static String getTimeAgo(Context context, long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < 0) {
			diff = 0;
		}
		if (diff < MINUTE) {
			return "hace " + (diff / SECOND) + " s";
		} else if (diff < HOUR) {
			return "hace " + (diff / MINUTE) + " min";
		} else if (diff < DAY) {
			return "hace " + (diff / HOUR) + " h";
		}
		return "hace " + (diff / DAY) + " d";
	}
}
