/*
 * Drives a tit video ad from load to close under Robolectric. load feeds ad JSON whose trackers
 * point at a local PlatformServer, showAd starts ProxyActivity in landscape full screen, and
 * player callbacks and MessageCenter messages are fired by hand. Results are checked in three
 * places: the listener calls a proxy records, the stat rows written after onTick, and the tracker
 * paths the server receives.
 */
package cn.alletia.nga.plugin.tit.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.data.AdData;
import cn.alletia.nga.message.MessageCenter;
import cn.alletia.nga.plugin.tit.TITFactoryImpl;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAdListener;
import cn.alletia.nga.stat.db.StatDao;
import cn.alletia.nga.stat.db.StatRecord;
import cn.alletia.nga.stat.task.StatManager;
import cn.alletia.nga.storage.InstanceCache;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    /**
     * %1$s takes the server base URL and %2$s the video URL, so a test can load an ad with an
     * empty video URL.
     */
    private static final String AD = "{'data':{'impId':'i1','seatbids':[{'platformId':'p1','impTrack':['%1$s/imp'],"
            + "'showTrack':['%1$s/show'],'completeTrack':['%1$s/complete'],'downloadTrack':['%1$s/download'],'videos':[{'url':'%2$s',"
            + "'clickUrl':'http://ad.test/land','clickTrack':['%1$s/click']}]}]}}";
    private static final String V = "http://video.test/a.mp4";
    private final List<String> calls = new ArrayList<>();
    private NGAVideoController controller;
    private PlatformServer server;
    private Activity activity;
    /**
     * stats() reads only rows inserted at or after this time, so rows left by earlier tests are
     * ignored.
     */
    private long start;

    @Before
    public void setUp() throws Exception {
        start = System.currentTimeMillis();
        // Clears the shared video cache so an ad loaded in one test is not seen by the next.
        VideoAdLoader.cache.clear();
        server = new PlatformServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void load(String url) throws Exception {
        NGAdListener listener = (NGAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NGAdListener.class}, (p, m, a) -> {
                    // The first argument of onReadyAd is the controller, kept for the later showAd
                    // and destroyAd; when that controller is the first argument, only the name is
                    // recorded.
                    if (m.getName().equals("onReadyAd")) controller = (NGAVideoController) a[0];
                    calls.add(m.getName() + (a == null || a[0] == controller ? "" : Arrays.toString(a)));
                    return null;
                });
        NGAVideoProperties props = new NGAVideoProperties(activity, "app", "pos", listener);
        props.setExtraData(new AdData(new JSONObject(String.format(AD, server.url(""), url))));
        TITFactoryImpl.getInstance().generateVideo(props);
    }

    /** The stat records this test queued. */
    private String stats() {
        // onTick is called first so reports queued by the test are in the database before the
        // query.
        StatManager.getInstance().onTick();
        StringBuilder text = new StringBuilder();
        for (StatRecord r : InstanceCache.getInstance(StatDao.class).queryRecords("insert_time>=?", new String[] {"" + start})) {
            text.append(new String(r.data));
        }
        return text.toString();
    }

    /** Loads, shows and starts the ProxyActivity that showAd asked for. */
    private VideoView play() throws Exception {
        load(V);
        controller.showAd();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), started.getComponent().getClassName());
        // The intent that showAd sent is used to build and start the ProxyActivity, which does not
        // start by itself under Robolectric.
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, started).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, proxy.getRequestedOrientation());
        assertNotEquals(0, proxy.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return (VideoView) ((ViewGroup) ((ViewGroup) proxy.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void loadCachesTheAdOrReportsItsLack() throws Exception {
        load(V);
        assertEquals(Arrays.asList("onReadyAd"), calls);
        assertTrue(controller.hasCacheAd());
        assertTrue(stats().contains("\"fetch_success\""));

        // The second load, with no video URL, must fail without a second onReadyAd; calls.get(1)
        // is its error.
        load("");
        assertEquals("onErrorAd[13001, No Video Ad Data]", calls.get(1));
        assertTrue(stats().contains("10002_videoUrl is empty"));
    }

    @Test
    public void showTracksImpressionAndStartsVideoOrFailsOnEmptyCache() throws Exception {
        VideoView view = play();
        assertEquals(V, shadowOf(view).getVideoURIString());
        assertTrue(stats().contains("\"imp\""));
        assertNotNull(server.await("/imp", 5000));

        // Emptying the cache after a show makes hasCacheAd false, and a second showAd then reports
        // the missing ad instead of starting a video.
        VideoAdLoader.cache.clear();
        assertFalse(controller.hasCacheAd());
        controller.showAd();
        assertEquals("onErrorAd[13001, No Video Ad Data]", calls.get(1));
    }

    @Test
    public void playerEventsReachListenerStatsAndTrackers() throws Exception {
        VideoView view = play();
        var player = shadowOf(view);
        // Each step below fires one event by hand; the expected list after them shows every
        // listener call they lead to, in order.
        MessageCenter.getInstance().send(Message.obtain(null, 2, 12345, 0, null));
        player.getOnPreparedListener().onPrepared(null);
        player.getOnCompletionListener().onCompletion(null);
        // The error's what and extra, 100 and -1, reappear as the onErrorAd code and as "Video
        // Play Error -1".
        player.getOnErrorListener().onError(null, 100, -1);
        view.performClick();
        Activity proxy = (Activity) view.getContext();
        assertEquals("http://ad.test/land", shadowOf(proxy).getNextStartedActivity().getDataString());
        ((ViewGroup) view.getParent()).getChildAt(1).performClick();
        assertTrue(proxy.isFinishing());
        // The videoId extra from the ProxyActivity's intent is sent as arg1 of message 11 through
        // MessageCenter before the calls are compared.
        MessageCenter.getInstance().send(Message.obtain(null, 11, proxy.getIntent().getIntExtra("videoId", 0), 0, null));
        assertEquals(Arrays.asList("onReadyAd", "onShowAd", "onCompletedAd",
                "onErrorAd[100, Video Play Error -1]", "onClickAd", "onCloseAd"), calls);
        String stats = stats();
        assertTrue(stats.contains("100_Video Play Error -1") && stats.contains("\"click\"") && stats.contains("\"close\"")
                && stats.contains("\"download\""));
        // Each tracker from the ad JSON must be requested within 5 seconds; the path doubles as
        // the failure message.
        for (String path : new String[] {"/show", "/complete", "/click", "/download"}) {
            assertNotNull(path, server.await(path, 5000));
        }
    }

    @Test
    public void destroyStopsMessages() throws Exception {
        VideoView view = play();
        // After destroyAd, a completion from the player must reach no listener, leaving only
        // onReadyAd.
        controller.destroyAd();
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(Arrays.asList("onReadyAd"), calls);
    }
}
