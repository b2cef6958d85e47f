package cn.uc.downloadlib.parameter;

/**
 * One place to fetch a task's file from. DownloadTask.fetch sends its Referer, Cookie and
 * User-Agent when they are not null, and a null user agent falls back to the task's own.
 */
public class ServerResourceParam {

	public String mUrl;
	public String mRefUrl;
	public String mCookie;
	public String mUserAgent;
	public Constant.ResourceType mType;

	public ServerResourceParam(String url, String refUrl, String cookie, String userAgent,
			Constant.ResourceType type, int reserved) {
		this.mUrl = url;
		this.mRefUrl = refUrl;
		this.mCookie = cookie;
		this.mUserAgent = userAgent;
		this.mType = type;
	}
}
