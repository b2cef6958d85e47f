package cn.uc.downloadlib.parameter;

/**
 * A caller's description of one download: source URL, target folder and name, listener with its
 * extra object, and request headers.
 */
public class TaskParam {

	public String mUrl;
	/** Folder, ending with a separator. */
	public String mFilePath;
	public String mFileName;
	/** Handed back with each state change. */
	public Object mExtra;
	public ITaskStateEvent mTaskStateEvent;
	public String mRefUrl;
	public String mCookie;
	public String mUserAgent;
}
