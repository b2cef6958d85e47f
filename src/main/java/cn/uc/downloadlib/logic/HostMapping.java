/*
 * Rewrites a download URL before connecting, using two maps that the caller replaces as a whole.
 * httpsMap moves a host to https at another authority, and noDnsMap then swaps that authority for
 * a fixed one; getFile keeps the path and query.
 */
package cn.uc.downloadlib.logic;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Host rewrites the caller sets: to https at another host, or to an address without DNS. */
public final class HostMapping {

	private static volatile Map httpsMap = new HashMap<>();
	private static volatile Map noDnsMap = new HashMap<>();

	public static void setHttpsMap(Map mapping) {
		httpsMap = new HashMap<>(mapping);
	}

	public static void setNoDNSMap(Map mapping) {
		noDnsMap = new HashMap<>(mapping);
	}

	/** The URL to connect to in place of url. */
	static URL map(URL url) throws MalformedURLException {
		String protocol = url.getProtocol();
		String authority = url.getAuthority();
		Object https = httpsMap.get(url.getHost());
		if (https != null) {
			protocol = "https";
			// The mapped value replaces the whole authority, so a port in the original URL is
			// dropped.
			authority = (String) https;
		}
		Object address = noDnsMap.get(https != null ? https : url.getHost());
		if (address != null) {
			authority = (String) address;
		}
		return new URL(protocol + "://" + authority + url.getFile());
	}
}
