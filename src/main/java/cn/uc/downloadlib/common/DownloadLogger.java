/*
 * Writes library log lines to the Android log under one fixed tag. Any level other than 0,
 * including the default 255, lets every method through, and 0 silences them all.
 */
package cn.uc.downloadlib.common;

import android.util.Log;

/** Logs under "UCDownload" unless the level is 0. */
public final class DownloadLogger {

	private static final String TAG = "UCDownload";

	private static volatile int level = 255;

	public static void setLevel(int newLevel) {
		level = newLevel;
	}

	public static void debug(String msg) {
		if (level != 0) {
			Log.d(TAG, msg);
		}
	}

	public static void info(String format, Object... args) {
		if (level != 0) {
			// String.format runs only when logging is on, so a bad format string throws only then.
			Log.i(TAG, String.format(format, args));
		}
	}

	public static void error(Throwable e) {
		if (level != 0) {
			Log.e(TAG, "error", e);
		}
	}

	public static void log(String tag, String msg) {
		if (level != 0) {
			Log.i(tag, msg);
		}
	}
}
