/*
 * Hook through which ConnectionFactory lets a caller build every download connection.
 */
package cn.uc.downloadlib.parameter;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public interface IUrlConnectionCreator {

	URLConnection createUrlConnection(URL url) throws IOException;
}
