/*
 * Keeps one process-wide set of totals. Every DownloadTask run adds to them through record,
 * getAllStat copies them with the app details from init into a caller's map, and release clears
 * both. All methods lock the instance, so the counters stay consistent across executor threads.
 */
package cn.uc.downloadlib.common;

import cn.uc.downloadlib.parameter.Constant;

import java.util.Map;

/** Totals of all tasks since init. */
public final class StatsReporter {

	private static final StatsReporter INSTANCE = new StatsReporter();

	private String appName, appVersion, partnerId;
	private long bytes;
	private int done, failed;

	public static StatsReporter getInstance() {
		return INSTANCE;
	}

	public synchronized void init(String name, String version, String partner) {
		this.appName = name;
		this.appVersion = version;
		this.partnerId = partner;
	}

	public synchronized void release() {
		init(null, null, null);
		this.bytes = 0;
		this.done = this.failed = 0;
	}

	/** Counts what one run of a task fetched and how it ended. */
	public synchronized void record(long got, Constant.TaskState end) {
		this.bytes += got;
		// Only success and failure are counted; a stopped run adds its bytes but neither count.
		this.done += end == Constant.TaskState.TASK_SUCCESS ? 1 : 0;
		this.failed += end == Constant.TaskState.TASK_FAILED ? 1 : 0;
	}

	public synchronized void getAllStat(Map stat) {
		stat.put("app_name", this.appName);
		stat.put("app_version", this.appVersion);
		stat.put("partner_id", this.partnerId);
		stat.put("download_bytes", this.bytes);
		stat.put("task_success", this.done);
		stat.put("task_failed", this.failed);
	}
}
