/*
 * Small static helpers for downloads: the active network's type from ConnectivityManager, a scheme
 * check for http and https, and deleting a file by path.
 */
package cn.uc.downloadlib.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public final class NetworkUtils {

	/** The active network's type, or -1 when there is none. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	public static boolean isHttpUrl(String url) {
		String u = url.toLowerCase();
		return u.startsWith("http://") || u.startsWith("https://");
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
