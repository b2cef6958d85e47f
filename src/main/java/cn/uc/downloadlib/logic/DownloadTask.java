/*
 * Runs one download on the shared executor. start marks the task running and submits it, run tries
 * each server resource in order, and fetch streams the response into a ".dat" sibling of the
 * target, renaming it once the body is complete. Progress fields are volatile because fillTaskInfo
 * and fillTaskStat read them on the caller's thread while the executor thread writes them. Every
 * state change passes through setState, which tells the listener.
 */
package cn.uc.downloadlib.logic;

import cn.uc.downloadlib.common.ConnectionFactory;
import cn.uc.downloadlib.common.DownloadCore;
import cn.uc.downloadlib.common.DownloadLogger;
import cn.uc.downloadlib.common.StatsReporter;
import cn.uc.downloadlib.parameter.Constant.ResourceType;
import cn.uc.downloadlib.parameter.Constant.TaskState;
import cn.uc.downloadlib.parameter.ITaskStateEvent;
import cn.uc.downloadlib.parameter.ServerResourceParam;
import cn.uc.downloadlib.parameter.TaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Downloads one file into "<file>.dat", trying its resources in order, and renames it when complete. */
public final class DownloadTask implements Runnable {

	private final String file;
	private final Object extra;
	private final ITaskStateEvent event;
	private final List<ServerResourceParam> resources = new CopyOnWriteArrayList<>();
	private volatile List blacklist = Collections.emptyList();
	private String userAgent;
	private volatile boolean running, stopped;
	private volatile TaskState state = TaskState.TASK_IDLE;
	/**
	 * done is the length of the .dat so far and the Range offset; got counts only the bytes
	 * fetched by the current run; total stays -1 until a server sends a length.
	 */
	private volatile long done, total = -1, got;
	private volatile int networkType = -1;

	public DownloadTask(String url, String file, Object extra, ITaskStateEvent event) {
		this.file = file;
		this.extra = extra;
		this.event = event;
	}

	public void addServerResource(ServerResourceParam res) {
		this.resources.add(res);
	}

	public void removeServerResource(ResourceType type) {
		this.resources.removeIf(r -> r.mType == type);
	}

	public void setUserAgent(String ua) {
		this.userAgent = ua;
	}

	public void setContentTypeBlacklist(List list) {
		this.blacklist = list;
	}

	public void updateNetworkType(int type) {
		this.networkType = type;
	}

	/** Makes the folder and resumes from what an earlier run left. */
	public void prepare() {
		File f = new File(this.file);
		f.getParentFile().mkdirs();
		// A leftover .dat of, say, 4096 bytes makes the next fetch ask for "bytes=4096-"; length()
		// is 0 when no file exists.
		this.done = new File(this.file + ".dat").length();
	}

	public boolean isRunning() {
		return this.running;
	}

	public void start() {
		this.running = true;
		this.stopped = false;
		setState(TaskState.TASK_RUNNING);
		DownloadCore.getExecutor().execute(this);
	}

	public void stop() {
		// Only sets a flag, which the resource loop and the copy loop check, so the executor
		// thread ends after its current read.
		this.stopped = true;
	}

	public void reset() {
		stop();
		new File(this.file).delete();
		new File(this.file + ".dat").delete();
		this.done = 0;
		this.total = -1;
		setState(TaskState.TASK_IDLE);
	}

	public void release() {
		stop();
		this.resources.clear();
	}

	public void fillTaskInfo(TaskInfo info) {
		info.mFileName = this.file;
		info.mState = this.state;
		info.mDownloadedSize = this.done;
		info.mTotalSize = this.total;
	}

	public void fillTaskStat(Map stat) {
		stat.put("downloaded_size", this.done);
		stat.put("total_size", this.total);
		stat.put("network_type", this.networkType);
	}

	@Override
	public void run() {
		this.got = 0;
		TaskState end = TaskState.TASK_FAILED;
		for (ServerResourceParam res : this.resources) {
			if (this.stopped) {
				break;
			}
			try {
				// Any returned state ends the loop, including a blacklist failure; only an
				// exception moves on to the next resource.
				end = fetch(res);
				break;
			} catch (IOException | RuntimeException e) {
				DownloadLogger.error(e);
			}
		}
		// A stop that lands after success keeps TASK_SUCCESS; any other end reached while stopped,
		// even an exception, becomes TASK_STOPPED.
		if (this.stopped && end != TaskState.TASK_SUCCESS) {
			end = TaskState.TASK_STOPPED;
		}
		// Recorded before running is cleared and the listener is told, so the totals already
		// include this run when the callback fires.
		StatsReporter.getInstance().record(this.got, end);
		this.running = false;
		setState(end);
	}

	private TaskState fetch(ServerResourceParam res) throws IOException {
		HttpURLConnection c = (HttpURLConnection) ConnectionFactory
				.open(HostMapping.map(new URL(res.mUrl)));
		try {
			String ua = res.mUserAgent != null ? res.mUserAgent : this.userAgent;
			if (ua != null) {
				c.setRequestProperty("User-Agent", ua);
			}
			if (res.mRefUrl != null) {
				c.setRequestProperty("Referer", res.mRefUrl);
			}
			if (res.mCookie != null) {
				c.setRequestProperty("Cookie", res.mCookie);
			}
			if (this.done > 0) {
				c.setRequestProperty("Range", "bytes=" + this.done + "-");
			}
			int code = c.getResponseCode();
			// A 200 from a server that ignores Range is handled below; any other code, such as
			// 416, throws and run moves to the next resource.
			if (code != 200 && code != 206) {
				throw new IOException(res.mUrl + " answered " + code);
			}
			String type = c.getContentType();
			// Only the media type is compared, so "text/html; charset=utf-8" is matched as
			// "text/html".
			if (type != null && this.blacklist.contains(type.split(";")[0].trim())) {
				return TaskState.TASK_FAILED;
			}
			if (code == 200) {
				// A 200 carries the whole file, so the offset is dropped and the .dat is
				// overwritten from the start.
				this.done = 0;
			}
			long length = c.getContentLengthLong();
			// For a 206 resuming at 4096 with Content-Length 1000, total becomes 5096.
			this.total = length < 0 ? -1 : this.done + length;
			File dat = new File(this.file + ".dat");
			try (InputStream in = c.getInputStream();
					OutputStream out = new FileOutputStream(dat, code == 206)) {
				byte[] buf = new byte[8192];
				// Stop is checked before each read, so at most one more 8192-byte buffer is
				// written after stop.
				for (int n; !this.stopped && (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					this.done += n;
					this.got += n;
				}
			}
			// The partial .dat is kept, so a later start resumes from done.
			if (this.stopped) {
				return TaskState.TASK_STOPPED;
			}
			if (!dat.renameTo(new File(this.file))) {
				throw new IOException("cannot rename " + dat);
			}
			// Sets total to the bytes actually written, which fills it in when the server sent no
			// length.
			this.total = this.done;
			return TaskState.TASK_SUCCESS;
		} finally {
			c.disconnect();
		}
	}

	/**
	 * The listener runs on whichever thread changes state: the caller's for start and reset, the
	 * executor's at the end of run.
	 */
	private void setState(TaskState newState) {
		this.state = newState;
		if (this.event != null) {
			this.event.onTaskStateEvent(this.extra, newState);
		}
	}
}
