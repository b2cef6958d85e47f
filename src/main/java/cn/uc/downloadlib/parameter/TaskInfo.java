package cn.uc.downloadlib.parameter;

/**
 * Snapshot of one task, filled by DownloadTask.fillTaskInfo from fields that may change right
 * after.
 */
public class TaskInfo {

	public long mTaskId;
	/** Full path of the file. */
	public String mFileName;
	public Constant.TaskState mState;
	public long mDownloadedSize;
	/** -1 until the server tells the length. */
	public long mTotalSize;
}
