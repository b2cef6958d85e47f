/*
 * The calls of a download manager: setup and teardown with init and uninit, then tasks created,
 * started, stopped, reset and released by their long id, plus global maps, logging and stats.
 * Every call returns an int code; values other than the code are passed back through the parameter
 * objects and maps given in.
 */
package cn.uc.downloadlib;

import android.content.Context;

import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.parameter.GetAllStat;
import cn.uc.downloadlib.parameter.GetSdkVersion;
import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.InitParam;
import cn.uc.downloadlib.parameter.ServerResourceParam;
import cn.uc.downloadlib.parameter.TaskInfo;
import cn.uc.downloadlib.parameter.TaskParam;

import java.util.List;
import java.util.Map;

/** The download manager's calls; each returns a 10000-style code. */
public interface IUCDownloadManager {

	Constant.ManagerStatus getManagerStatus();

	int init(Context context, InitParam initParam);

	int uninit();

	/**
	 * The return value is only a code, so the new task's id has to come back through getTaskId.
	 */
	int createTask(TaskParam param, GetTaskId getTaskId);

	int releaseTask(long taskId);

	int startTask(long taskId);

	int stopTask(long taskId);

	int getTaskInfo(long taskId, TaskInfo taskInfo);

	/**
	 * The map is raw, so its key and value types are not checked.
	 */
	int getTaskStat(long taskId, Map taskStats);

	int setContentTypeBlacklist(long taskId, List contentTypeBlacklist);

	int resetTask(long taskId);

	int deleteDownloadFile(String downloadPathName);

	int getAllStat(GetAllStat getAllStat);

	int setHttpsMap(Map mapping);

	int setNoDNSMap(Map mapping);

	int setLogSwitch(boolean logSwitch);

	int addServerResource(long taskId, ServerResourceParam serverResourceParam);

	int removeServerResource(long taskId, Constant.ResourceType resourceType);

	int getSdkVersion(GetSdkVersion getSdkVersion);
}
