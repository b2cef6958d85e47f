/*
 * Settings for starting the library: the download executor, an optional connection creator, and
 * the app details.
 */
package cn.uc.downloadlib.parameter;

import java.util.concurrent.ExecutorService;

public class InitParam {

	public ExecutorService mDownlaodExcutor;
	public IUrlConnectionCreator mUrlConnectionCreator;
	public String mAppName;
	public String mAppVersion;
	public String mPartnerId;
}
