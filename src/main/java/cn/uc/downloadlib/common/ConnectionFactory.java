/*
 * Connections are opened through the creator last passed to setUrlConnectionCreator, or through
 * URL.openConnection when none is set; the setting is process-wide.
 */
package cn.uc.downloadlib.common;

import cn.uc.downloadlib.parameter.IUrlConnectionCreator;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/** Opens connections through the caller's creator, or plainly when there is none. */
public final class ConnectionFactory {

	private static IUrlConnectionCreator creator;

	public static void setUrlConnectionCreator(IUrlConnectionCreator urlConnectionCreator) {
		creator = urlConnectionCreator;
	}

	public static URLConnection open(URL url) throws IOException {
		// The field is read once into a local, so the null check and the call always use the same
		// creator.
		IUrlConnectionCreator c = creator;
		return c != null ? c.createUrlConnection(url) : url.openConnection();
	}
}
