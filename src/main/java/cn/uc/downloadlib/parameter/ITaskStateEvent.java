/*
 * Callback that DownloadTask.setState calls with the task's extra object and each new state.
 */
package cn.uc.downloadlib.parameter;

public interface ITaskStateEvent {

	void onTaskStateEvent(Object extra, Constant.TaskState state);
}
