/*
 * Holds the one process-wide executor that DownloadTask.start submits to; it must be set before
 * any task starts.
 */
package cn.uc.downloadlib.common;

import java.util.concurrent.ExecutorService;

/** Holds the executor that download tasks run on. */
public final class DownloadCore {

	private static volatile ExecutorService executor;

	public static void setExecutor(ExecutorService downloadExecutor) {
		executor = downloadExecutor;
	}

	public static ExecutorService getExecutor() {
		return executor;
	}

	/**
	 * After shutdown the field is cleared, so a later start fails until setExecutor is called
	 * again.
	 */
	public static void shutdown() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}
}
