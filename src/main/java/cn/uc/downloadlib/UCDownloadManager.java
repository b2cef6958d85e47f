/*
 * Public entry point that returns the lazily created shared DownloadManagerImpl as an
 * IUCDownloadManager.
 */
package cn.uc.downloadlib;

public final class UCDownloadManager {

	public static final String VERSION = "2.1.0";
	public static final String BUILD = "201608231137";

	public static IUCDownloadManager getInstance() {
		return DownloadManagerImpl.getInstance();
	}
}
