/*
 * Robolectric tests of the download manager singleton against a local PlatformServer that serves
 * 100000 seeded random bytes at /a. Each test gets its own init in setUp and uninit in tearDown.
 * Tasks report each state change into the events list as "name STATE", and await polls that list,
 * so tests check outcomes through events. gated swaps in an executor whose only thread is blocked
 * until the gate latch opens, which lets a test act on a started task before it can run.
 */
package cn.uc.downloadlib;

import static cn.uc.downloadlib.parameter.Constant.ResourceType.RES_TYPE_ORIGINAL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.uc.downloadlib.parameter.*;

import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	/**
	 * A singleton, so it is already initialised when a test begins; gated has to uninit before
	 * calling init again.
	 */
	private final IUCDownloadManager m = UCDownloadManager.getInstance();
	/**
	 * opened gets every URL the connection creator is asked to open, after any host mapping;
	 * events gets the state callbacks. Both are copy-on-write because download threads write while
	 * the test thread reads.
	 */
	private final List<String> opened = new CopyOnWriteArrayList<>(), events = new CopyOnWriteArrayList<>();
	private final byte[] data = new byte[100000];
	private final CountDownLatch gate = new CountDownLatch(1);
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final String dir = ctx.getCacheDir() + "/dl/";
	private PlatformServer server;
	private String urlA;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer();
		// Seed 1 gives the same payload in every run; assertFile compares downloaded files with
		// it.
		new Random(1).nextBytes(data);
		server.serve("/a", data, "application/octet-stream");
		urlA = server.url("/a");
		assertEquals(10000, m.init(ctx, param(Executors.newSingleThreadExecutor())));
	}

	@After
	public void tearDown() {
		m.uninit();
		server.close();
	}

	private InitParam param(ExecutorService e) {
		InitParam p = new InitParam();
		p.mDownlaodExcutor = e;
		p.mAppName = "game";
		// Records the URL, then opens a plain connection, so a test can see which address was
		// dialled.
		p.mUrlConnectionCreator = url -> {
			opened.add(url.toString());
			return url.openConnection();
		};
		return p;
	}

	/** Its executor runs nothing before the gate opens. */
	private void gated() {
		ExecutorService e = Executors.newSingleThreadExecutor();
		// This first job holds the executor's only thread until gate counts down or a minute
		// passes, so download jobs queued behind it wait.
		e.submit(() -> gate.await(1, TimeUnit.MINUTES));
		m.uninit();
		m.init(ctx, param(e));
	}

	private TaskParam task(String url, String name) {
		TaskParam p = new TaskParam();
		p.mUrl = url;
		p.mFilePath = dir;
		// mExtra equals the file name, so events read like "d TASK_SUCCESS" and each task needs a
		// distinct name.
		p.mExtra = p.mFileName = name;
		p.mTaskStateEvent = (extra, state) -> events.add(extra + " " + state);
		return p;
	}

	private long create(String url, String name) {
		GetTaskId id = new GetTaskId();
		assertEquals(10000, m.createTask(task(url, name), id));
		return id.getTaskId();
	}

	private long start(String url, String name) {
		long id = create(url, name);
		assertEquals(10000, m.startTask(id));
		return id;
	}

	private void await(String event) throws InterruptedException {
		// Checks, then sleeps 20 ms after each miss; the assertion fails on the 500th miss, about
		// 10 s in, with the awaited event as its message.
		for (int i = 0; !events.contains(event); i++, Thread.sleep(20)) {
			assertTrue(event, i < 500);
		}
	}

	private void assertFile(String name) throws Exception {
		assertArrayEquals(data, Files.readAllBytes(Paths.get(dir + name)));
	}

	@Test
	public void errorCodes() {
		// This runs while setUp's init is still in effect, so the codes depend on this order:
		// 10002 first, then after uninit 10008 for a null context, and 10001 for a null executor,
		// which leaves MANAGER_INIT_FAIL.
		assertEquals(10002, m.init(ctx, param(null)));
		m.uninit();
		assertEquals(10008, m.init(null, param(null)));
		assertEquals(10001, m.init(ctx, param(null)));
		assertEquals(Constant.ManagerStatus.MANAGER_INIT_FAIL, m.getManagerStatus());
		assertEquals(10000, m.init(ctx, param(Executors.newSingleThreadExecutor())));
		GetTaskId id = new GetTaskId();
		TaskParam p = task("ftp://h/a", "e");
		assertEquals(10008, m.createTask(null, id));
		assertEquals(10009, m.createTask(p, id));
		p.mUrl = urlA;
		for (int i = 0; i < 9; i++) {
			p.mFileName = "e" + (i > 1 ? i : "");
			// Trace: i=0 "e" is accepted, i=1 repeats "e" and gets 10003, i=2..7 are accepted, and
			// i=8 gets 10007 after seven accepted tasks. mExtra stays "e".
			assertEquals(i == 1 ? 10003 : i < 8 ? 10000 : 10007, m.createTask(p, id));
		}
	}

	@Test
	public void receiverUpdatesRunningTasks() throws Exception {
		gated();
		long id = start(urlA, "n");
		Map stat = new HashMap();
		m.getTaskStat(id, stat);
		assertNotEquals(-1, stat.get("network_type"));
		// Robolectric delivers the broadcast on the main looper, so the receiver has run only
		// after idle().
		shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		m.getTaskStat(id, stat);
		assertEquals(-1, stat.get("network_type"));
		// Opening the gate lets the task finish before tearDown.
		gate.countDown();
		await("n TASK_SUCCESS");
	}

	@Test
	public void downloadsIntoDatThenRenames() throws Exception {
		long id = start(urlA, "d");
		await("d TASK_SUCCESS");
		assertTrue(events.contains("d TASK_RUNNING"));
		assertFile("d");
		TaskInfo info = new TaskInfo();
		m.getTaskInfo(id, info);
		assertEquals(Constant.TaskState.TASK_SUCCESS, info.mState);
		assertEquals(data.length, info.mTotalSize);
	}

	@Test
	public void stopThenStartResumesWithRange() throws Exception {
		gated();
		new File(dir).mkdirs();
		// A 1000-byte partial named after the task plus ".dat", equal to the payload's start.
		Files.write(Paths.get(dir + "r.dat"), Arrays.copyOf(data, 1000));
		long id = start(urlA, "r");
		// The stop lands while the task is queued behind the gate, so the request at index 0 below
		// is the resumed one.
		assertEquals(10000, m.stopTask(id));
		gate.countDown();
		await("r TASK_STOPPED");
		m.startTask(id);
		await("r TASK_SUCCESS");
		assertEquals("bytes=1000-", server.requests("/a").get(0).range);
		// The kept 1000 bytes plus the server's 206 tail must rebuild the whole payload.
		assertFile("r");
		m.resetTask(id);
		assertFalse(new File(dir + "r").exists());
		assertEquals(10000, m.releaseTask(id));
		// After releaseTask, startTask on the same id gives 10004.
		assertEquals(10004, m.startTask(id));
		Files.write(Paths.get(dir + "r.dat"), data);
		// Given the final name, deleteDownloadFile must also remove the .dat partial.
		m.deleteDownloadFile(dir + "r");
		assertFalse(new File(dir + "r.dat").exists());
	}

	@Test
	public void fallsBackToNextResourceAndFailsBlacklistedType() throws Exception {
		server.status("/gone", 404);
		long id = create(server.url("/gone"), "f");
		m.addServerResource(id, new ServerResourceParam(urlA, null, null, null, RES_TYPE_ORIGINAL, 0));
		m.startTask(id);
		await("f TASK_SUCCESS");
		// /gone is asked exactly once before the added resource is used.
		assertEquals(1, server.requests("/gone").size());
		assertFile("f");
		id = create(urlA, "x");
		// The task is expected to fail once its RES_TYPE_ORIGINAL resource is removed, though urlA
		// is reachable.
		m.removeServerResource(id, RES_TYPE_ORIGINAL);
		m.startTask(id);
		await("x TASK_FAILED");
		server.serve("/page", data, "text/html; charset=utf-8");
		id = create(server.url("/page"), "b");
		// The served type carries a charset parameter, yet blacklisting bare "text/html" must
		// still fail the task.
		m.setContentTypeBlacklist(id, Arrays.asList("text/html"));
		m.startTask(id);
		await("b TASK_FAILED");
	}

	@Test
	public void hostMapsLogSwitchStatsAndVersion() throws Exception {
		String local = "127.0.0.1:" + server.port();
		// .invalid names never resolve, so success shows the map sent the request to the local
		// server.
		m.setNoDNSMap(Collections.singletonMap("dl.invalid", local));
		start("http://dl.invalid/a", "m");
		await("m TASK_SUCCESS");
		assertFile("m");
		// A closed port, so the https attempt fails at once.
		String closed;
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			closed = "127.0.0.1:" + socket.getLocalPort();
		}
		m.setHttpsMap(Collections.singletonMap("s.invalid", closed));
		start("http://s.invalid/a", "s");
		await("s TASK_FAILED");
		assertTrue(opened.contains("https://" + closed + "/a"));
		GetAllStat all = new GetAllStat();
		m.setLogSwitch(false);
		// Cleared just before getAllStat, so only that call's logging is checked while the switch
		// is off.
		ShadowLog.clear();
		m.getAllStat(all);
		assertTrue(ShadowLog.getLogsForTag("UCDownload").isEmpty());
		m.setLogSwitch(true);
		assertEquals("game", all.mAllStat.get("app_name"));
		// One success (m) and one failure (s) since this test's init.
		assertEquals(1, all.mAllStat.get("task_success"));
		assertEquals(1, all.mAllStat.get("task_failed"));
		GetSdkVersion v = new GetSdkVersion();
		assertEquals(10000, m.getSdkVersion(v));
		assertEquals("1.0.2", v.mVersion);
	}
}
