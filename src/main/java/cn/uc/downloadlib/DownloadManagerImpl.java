/*
 * Manages download tasks behind a status flag. init installs the executor and connection creator,
 * watches connectivity changes and marks the manager running; uninit undoes this and stops and
 * releases every task. While running, createTask validates its parameters, prepares a task and
 * stores it under an id counting up from 1000. The other task calls look that id up and return
 * integer result codes. The task methods synchronize on the manager, and the network receiver
 * takes the same lock before passing a new network type to running tasks.
 */
package cn.uc.downloadlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.uc.downloadlib.common.ConnectionFactory;
import cn.uc.downloadlib.common.DownloadCore;
import cn.uc.downloadlib.common.DownloadLogger;
import cn.uc.downloadlib.common.NetworkUtils;
import cn.uc.downloadlib.common.StatsReporter;
import cn.uc.downloadlib.logic.DownloadTask;
import cn.uc.downloadlib.logic.HostMapping;
import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.parameter.GetAllStat;
import cn.uc.downloadlib.parameter.GetSdkVersion;
import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.InitParam;
import cn.uc.downloadlib.parameter.ServerResourceParam;
import cn.uc.downloadlib.parameter.TaskInfo;
import cn.uc.downloadlib.parameter.TaskParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DownloadManagerImpl implements IUCDownloadManager {

	/**
	 * Created lazily by the synchronized getInstance, so only one manager exists.
	 */
	private static DownloadManagerImpl instance = null;

	private StatsReporter statsReporter = StatsReporter.getInstance();

	/**
	 * Nearly every public method checks this. Only init sets RUNNING, and uninit resets it to
	 * UNINIT.
	 */
	Constant.ManagerStatus status = Constant.ManagerStatus.MANAGER_UNINIT;

	private Context context = null;

	private NetworkChangeReceiver networkReceiver;

	/**
	 * -1 until init reads the current type; after that the receiver updates it.
	 */
	private int networkType = -1;

	Map<Long, DownloadTask> tasks = new HashMap<>();

	/**
	 * The first task gets 1000, the next 1001, and so on. Released ids are not reused, and uninit
	 * does not reset the counter.
	 */
	private int nextTaskId = 1000;

	private DownloadManagerImpl() {

		DownloadLogger.debug("new UCDownloadManagerImpl()");
	}

	public static synchronized DownloadManagerImpl getInstance() {
		if (instance == null) {
			instance = new DownloadManagerImpl();
		}
		return instance;
	}

	@Override
	public final Constant.ManagerStatus getManagerStatus() {
		return this.status;
	}

	/**
	 * Returns 10008 for a null argument and 10002 if already running. Otherwise success depends
	 * only on whether DownloadCore has an executor after setExecutor.
	 */
	@Override
	public final synchronized int init(Context context, InitParam initParam) {
		if ((context == null) || (initParam == null)) {
			return 10008;
		}
		if (this.status == Constant.ManagerStatus.MANAGER_RUNNING) {
			return 10002;
		}
		this.context = context;

		// Set unconditionally. A null executor leads to 10001 and MANAGER_INIT_FAIL below, after
		// the context has already been stored.
		DownloadCore.setExecutor(initParam.mDownlaodExcutor);

		ConnectionFactory.setUrlConnectionCreator(initParam.mUrlConnectionCreator);

		if (DownloadCore.getExecutor() != null) {
			// Read now so that tasks started before any connectivity broadcast still get a network
			// type.
			this.networkType = NetworkUtils.getNetworkType(this.context);
			DownloadLogger.debug("doMonitorNetworkChange()");
			// A failed receiver registration is only logged, and init still succeeds, just without
			// network updates.
			try {
				if (this.context != null) {
					this.networkReceiver = new NetworkChangeReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
					this.context.registerReceiver(this.networkReceiver,
							filter);
				}
			} catch (Exception e) {
				DownloadLogger.error(e);
			}

			this.statsReporter.init(initParam.mAppName, initParam.mAppVersion,
					initParam.mPartnerId);

			this.status = Constant.ManagerStatus.MANAGER_RUNNING;
			return 10000;
		}

		this.status = Constant.ManagerStatus.MANAGER_INIT_FAIL;

		return 10001;
	}

	@Override
	public final synchronized int uninit() {
		int rv = 10001;
		if (this.status != Constant.ManagerStatus.MANAGER_UNINIT) {
			DownloadLogger.debug("undoMonitorNetworkChange()");
			try {
				if ((this.context != null) && (this.networkReceiver != null)) {
					// The context is still needed here, so it is cleared only afterwards.
					this.context.unregisterReceiver(this.networkReceiver);
					this.networkReceiver = null;
				}
			} catch (Exception e) {
				DownloadLogger.error(e);
			}
			this.context = null;

			DownloadCore.shutdown();

			DownloadLogger.info("stopAllTask()", new Object[0]);

			// Running tasks are stopped, and every task is released.
			for (DownloadTask task : this.tasks.values()) {
				if (task != null) {
					if (task.isRunning()) {
						task.stop();
					}
					task.release();
				}
			}
			// Cleared after every task is released, so later ids refer to no old task.
			this.tasks.clear();

			this.status = Constant.ManagerStatus.MANAGER_UNINIT;

			this.statsReporter.release();
			rv = 10000;
		}
		DownloadLogger.info("uninit()----- ret=" + rv, new Object[0]);

		return rv;
	}

	@Override
	public final synchronized int createTask(TaskParam param,
			GetTaskId getTaskId) {
		int ret = 10001;
		if ((param == null) || (getTaskId == null)
				|| (param.mUrl == null) || (param.mUrl.length() == 0)
				|| (param.mFilePath == null)
				|| (param.mFilePath.length() == 0)
				|| (param.mFileName == null)
				|| (param.mFileName.length() == 0)) {
			return 10008;
		}

		if (!NetworkUtils.isHttpUrl(param.mUrl)) {
			return 10009;
		}

		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			DownloadLogger.debug("createTask()----- ret=" + ret + ", taskid="
					+ getTaskId.getTaskId());
			return ret;
		}

		// With 6 stored tasks the check passes, so the map can reach 7 entries. An eighth creation
		// returns 10007.
		if (this.tasks.size() > 6) {
			return 10007;
		}

		DownloadLogger.debug("mUrl=" + param.mUrl + ", length="
				+ param.mUrl.length());
		DownloadLogger.debug("mFilePath=" + param.mFilePath + ", length="
				+ param.mFilePath.length());
		DownloadLogger.debug("mFileName=" + param.mFileName + ", length="
				+ param.mFileName.length());
		// Path and name are joined directly, so the path must carry its own trailing separator.
		// For example, "/sdcard/dl/" and "a.apk" give "/sdcard/dl/a.apk".
		String fileFullName = param.mFilePath + param.mFileName;
		if (isFileNameTaken(fileFullName)) {
			return 10003;
		}
		DownloadTask task = new DownloadTask(param.mUrl, fileFullName,
				param.mExtra, param.mTaskStateEvent);

		// The request url becomes the task's first server resource, typed RES_TYPE_ORIGINAL. It
		// carries the param's ref url, cookie and user agent.
		ServerResourceParam src = new ServerResourceParam(param.mUrl,
				param.mRefUrl, param.mCookie, param.mUserAgent,
				Constant.ResourceType.RES_TYPE_ORIGINAL, 0);
		task.addServerResource(src);

		task.setUserAgent(param.mUserAgent);

		// The task is prepared before an id is assigned. The caller gets the id through getTaskId
		// only after the task is in the map.
		task.prepare();
		long taskId = this.nextTaskId++;
		this.tasks.put(taskId, task);
		getTaskId.setTaskId(taskId);
		ret = 10000;
		DownloadLogger.debug("createTask()----- ret=" + ret + ", taskid="
				+ getTaskId.getTaskId());

		return ret;
	}

	/**
	 * A linear scan that compares the mFileName each task reports through fillTaskInfo. Null
	 * entries are skipped.
	 */
	private boolean isFileNameTaken(String fileName) {
		for (DownloadTask task : this.tasks.values()) {
			if (task == null) {
				continue;
			}
			TaskInfo taskInfo = new TaskInfo();
			task.fillTaskInfo(taskInfo);

			if (fileName.equals(taskInfo.mFileName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final synchronized int releaseTask(long taskId) {
		int ret = 10001;

		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			DownloadLogger.debug("releaseTask()----- ret=" + ret);
			return ret;
		}
		DownloadTask task = this.tasks.get(taskId);
		if (task != null) {
			if (task.isRunning()) {
				task.stop();
			}
			task.release();
			this.tasks.remove(taskId);
			ret = 10000;
		} else {
			ret = 10004;
		}
		DownloadLogger.debug("releaseTask()----- ret=" + ret);

		return ret;
	}

	@Override
	public final synchronized int startTask(long taskId) {
		int ret = 10001;

		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			DownloadLogger.debug("startTask()----- ret=" + ret);
			return ret;
		}

		DownloadTask task = this.tasks.get(taskId);
		if (task != null) {
			if (!task.isRunning()) {
				task.start();
				task.updateNetworkType(this.networkType);
				ret = 10000;
			} else {
				ret = 10006;
			}
		}

		else {
			ret = 10004;
		}
		DownloadLogger.debug("startTask()----- ret=" + ret);

		return ret;
	}

	@Override
	public final synchronized int stopTask(long taskId) {
		int ret = 10001;

		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			DownloadLogger.debug("stopTask()----- ret=" + ret);
			return ret;
		}

		DownloadTask task = this.tasks.get(taskId);
		if (task != null) {
			if (task.isRunning()) {
				task.stop();
				ret = 10000;
			} else {
				ret = 10005;
			}
		}

		else {
			ret = 10004;
		}
		DownloadLogger.debug("stopTask()----- ret=" + ret);

		return ret;
	}

	@Override
	public final synchronized int getTaskInfo(long taskId, TaskInfo taskInfo) {
		int ret = 10001;
		if (taskInfo == null) {
			return 10008;
		}

		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			DownloadLogger.debug("getTaskInfo()----- ret=" + ret);
			return ret;
		}

		DownloadTask task = this.tasks.get(taskId);
		if (task != null) {
			// The id is written first, so the caller's TaskInfo carries it alongside what the task
			// fills in.
			taskInfo.mTaskId = taskId;
			task.fillTaskInfo(taskInfo);
			ret = 10000;
		} else {
			ret = 10004;
		}
		DownloadLogger.debug("getTaskInfo()----- ret=" + ret);

		return ret;
	}

	@Override
	public final synchronized int getTaskStat(long taskId, Map taskStats) {
		int ret = 10001;
		if (taskStats == null) {
			return 10008;
		}

		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			DownloadLogger.debug("getTaskStat()----- ret=" + ret);
			return ret;
		}

		DownloadTask task = this.tasks.get(taskId);
		if (task != null) {
			// Cleared first so that entries from an earlier call do not survive into this result.
			taskStats.clear();
			task.fillTaskStat(taskStats);
			ret = 10000;
		} else {
			ret = 10004;
		}
		DownloadLogger.debug("getTaskStat()----- ret=" + ret);
		return ret;
	}

	@Override
	public final synchronized int setContentTypeBlacklist(long taskId, List contentTypeBlacklist) {
		int ret = 10001;
		if (contentTypeBlacklist == null) {
			return 10008;
		}

		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			DownloadLogger.debug("setContentTypeBlacklist()----- ret=" + ret);
			return ret;
		}

		DownloadTask task = this.tasks.get(taskId);
		if (task != null) {
			task.setContentTypeBlacklist(contentTypeBlacklist);
			ret = 10000;
		} else {
			ret = 10004;
		}
		DownloadLogger.debug("setContentTypeBlacklist()----- ret=" + ret);
		return ret;
	}

	@Override
	public final synchronized int resetTask(long taskId) {
		int ret = 10001;
		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			DownloadLogger.debug("resetTask()----- ret=" + ret);
			return ret;
		}
		DownloadTask task = this.tasks.get(taskId);
		if (task != null) {
			task.reset();
			ret = 10000;
		} else {
			ret = 10004;
		}
		DownloadLogger.debug("resetTask()----- ret=" + ret);
		return ret;
	}

	@Override
	public final synchronized int deleteDownloadFile(String downloadPathName) {
		NetworkUtils.deleteFile(downloadPathName);
		NetworkUtils.deleteFile(downloadPathName + ".dat");
		return 10000;
	}

	@Override
	public final int getAllStat(GetAllStat getAllStat) {
		int ret = 10001;
		if (getAllStat == null) {
			return 10008;
		}

		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			DownloadLogger.debug("getAllStat()----- ret=" + ret);
			return ret;
		}

		this.statsReporter.getAllStat(getAllStat.mAllStat);
		ret = 10000;

		DownloadLogger.debug("getAllStat()----- ret=" + ret);
		return ret;
	}

	@Override
	public final int setHttpsMap(Map mapping) {
		int ret = 10001;
		if (mapping == null) {
			return 10008;
		}

		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			return ret;
		}

		// A static setter on HostMapping rather than a setting for one task.
		HostMapping.setHttpsMap(mapping);
		ret = 10000;

		return ret;
	}

	@Override
	public final int setNoDNSMap(Map mapping) {
		int ret = 10001;
		if (mapping == null) {
			return 10008;
		}

		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			return ret;
		}

		HostMapping.setNoDNSMap(mapping);
		ret = 10000;

		return ret;
	}

	@Override
	public final int setLogSwitch(boolean logSwitch) {
		int ret = 10001;
		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			return ret;
		}
		// true sets the logger level to 255 and false sets it to 0. Like the other setters, it
		// changes nothing and returns 10001 unless the manager is running.
		DownloadLogger.setLevel(logSwitch ? 255 : 0);
		ret = 10000;

		return ret;
	}

	@Override
	public final synchronized int addServerResource(long taskId,
			ServerResourceParam serverResourceParam) {
		int ret = 10001;
		if (serverResourceParam == null) {
			return 10008;
		}

		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			DownloadLogger.debug("addTaskServerResource()----- ret=" + ret);
			return ret;
		}
		DownloadLogger.debug("respara.mUrl=" + serverResourceParam.mUrl
				+ ", respara.length=" + serverResourceParam.mUrl.length());

		DownloadTask task = this.tasks.get(taskId);
		if (task != null) {
			// Adds to the resources the task already has; createTask registered the original url
			// as the first one.
			task.addServerResource(serverResourceParam);
			ret = 10000;
		} else {
			ret = 10004;
		}
		DownloadLogger.debug("addTaskServerResource()----- ret=" + ret);
		return ret;
	}

	@Override
	public final synchronized int removeServerResource(long taskId,
			Constant.ResourceType nResourceType) {
		int ret = 10001;
		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			DownloadLogger.debug("removeServerResource()----- ret=" + ret);
			return ret;
		}

		DownloadTask task = this.tasks.get(taskId);
		if (task != null) {
			// Removes by resource type, not by url.
			task.removeServerResource(nResourceType);
			ret = 10000;
		} else {
			ret = 10004;
		}
		DownloadLogger.debug("removeServerResource()----- ret=" + ret);
		return ret;
	}

	@Override
	public final int getSdkVersion(GetSdkVersion getSdkVersion) {
		int ret = 10001;
		if (getSdkVersion == null) {
			return 10008;
		}
		if (this.status != Constant.ManagerStatus.MANAGER_RUNNING) {
			return ret;
		}

		getSdkVersion.mVersion = "1.0.2";
		ret = 10000;

		return ret;
	}

	/**
	 * Registered by init for connectivity broadcasts. On each broadcast it reads the new network
	 * type into the manager. Then, under the manager's lock and only while the manager is running,
	 * it passes that type to every running task.
	 */
	final class NetworkChangeReceiver extends BroadcastReceiver {

		private DownloadManagerImpl manager;

		public NetworkChangeReceiver() {

			// Holds the enclosing manager, whose fields it updates and whose lock it takes.
			this.manager = DownloadManagerImpl.this;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
					this.manager.networkType = NetworkUtils
							.getNetworkType(context);
					// A local copy keeps the value passed to every task the same for this
					// broadcast.
					int nettype = this.manager.networkType;
					synchronized (manager) {
						if (manager.status == Constant.ManagerStatus.MANAGER_RUNNING) {
							for (DownloadTask task : manager.tasks.values()) {
								if ((task != null) && (task.isRunning())) {
									task.updateNetworkType(nettype);
								}
							}
						}
					}
					DownloadLogger.log("TAG_DownloadReceiver",
							"onReceive nettype="
									+ this.manager.networkType + ", bssid=" + null);
				}
			} catch (Exception e) {
				// Any failure is logged and not rethrown, so a bad broadcast does not escape
				// onReceive.
				DownloadLogger.error(e);
			}
		}
	}
}
