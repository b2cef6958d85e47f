/*
 * Enums for the manager's init status, the kinds of server resource, and the task states that
 * setState reports.
 */
package cn.uc.downloadlib.parameter;

public final class Constant {

	public enum ManagerStatus {
		MANAGER_UNINIT, MANAGER_INIT_FAIL, MANAGER_RUNNING
	}

	public enum ResourceType {
		RES_TYPE_ORIGINAL
	}

	public enum TaskState {
		TASK_IDLE, TASK_RUNNING, TASK_STOPPED, TASK_SUCCESS, TASK_FAILED
	}
}
