/*
 * Output holder for one task id, read and written through accessors.
 */
package cn.uc.downloadlib.parameter;

public class GetTaskId {

	private long taskId;

	public long getTaskId() {
		return this.taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
}
