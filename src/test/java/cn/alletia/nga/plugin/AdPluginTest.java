/*
 * Drives the afp and tit plugin factories under Robolectric against a local PlatformServer. Each
 * ad JSON points its impression and click trackers at that server, and the listener is a proxy
 * that records every call. The checks cover what is shown, which trackers are hit, and the order
 * of the callbacks.
 */
package cn.alletia.nga.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import cn.alletia.nga.data.AdData;
import cn.alletia.nga.plugin.afp.AFPFactoryImpl;
import cn.alletia.nga.plugin.tit.TITFactoryImpl;
import cn.alletia.nga.properties.*;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AdPluginTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Each call is recorded as its name followed by its arguments, for example "onErrorAd[13001,
     * No Ad Data]"; calls without arguments record just the name.
     */
    private final NGAdListener l = (NGAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {NGAdListener.class}, (p, m, a) -> calls.add(m.getName() + (a == null ? "" : Arrays.toString(a))));
    private final PluginFactory afp = AFPFactoryImpl.getInstance(), tit = TITFactoryImpl.getInstance();
    private PlatformServer server;
    private Activity act;
    private FrameLayout box;
    /**
     * at fills %1$s with the server's base URL, so "%1$s/imp" becomes a path the server can await;
     * org.json accepts the single quotes.
     */
    private String ad = "{'data':{'seatbids':[{'impTrack':['%1$s/imp'],"
            + "'ads':[{'title':'Hi','clickUrl':'http://ad.test/land','clickTrack':['%1$s/click']}]}]}}";

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        act.setContentView(box = new FrameLayout(act));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Attaches the ad data and returns the same properties, so a test can build and load in one
     * expression.
     */
    private <P extends NGAProperties> P at(P p) throws Exception {
        p.setExtraData(new AdData(new JSONObject(String.format(ad, server.url("")))));
        return p;
    }

    /** Runs the job, checks what it shows and tracks, then taps the ad and closes it. */
    private void check(ThrowingRunnable job) throws Throwable {
        job.run();
        // Banner, welcome and feed ads are added to box; an insert ad adds nothing there, so its
        // view is taken from the latest dialog's content.
        ViewGroup v = (ViewGroup) (box.getChildCount() > 0 ? box.getChildAt(0)
                : ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(v.isShown());
        assertEquals("Hi", ((TextView) v.getChildAt(0)).getText());
        assertEquals("Close", ((Button) v.getChildAt(1)).getText());
        // Tracker requests are awaited with a 5000 ms limit rather than checked at once.
        assertNotNull(server.await("/imp", 5000));
        v.getChildAt(0).performClick();
        assertNotNull(server.await("/click", 5000));
        // Tapping the title must start an activity whose data is the ad's clickUrl.
        assertEquals("http://ad.test/land", shadowOf(act).getNextStartedActivity().getDataString());
        v.getChildAt(1).performClick();
        assertFalse(v.isShown());
        // The exact list also shows that no error or extra callback fired.
        assertEquals(Arrays.asList("onShowAd", "onClickAd", "onCloseAd"), calls);
    }

    @Test public void afpBanner() throws Throwable { check(() -> afp.generateBanner(at(new NGABannerProperties(act, "a", "p", box, l)))); }
    @Test public void afpWelcome() throws Throwable { check(() -> afp.generateWelcome(at(new NGAWelcomeProperties(act, "a", "p", box, l)))); }
    @Test public void afpInsert() throws Throwable { check(() -> afp.generateInsert(at(new NGAInsertProperties(act, "a", "p", l)))); }
    @Test public void afpFeed() throws Throwable { check(() -> afp.generateFeed(at(new NGAFeedProperties(act, "a", "p", box, l)))); }
    @Test public void titBanner() throws Throwable { check(() -> tit.generateBanner(at(new NGABannerProperties(act, "a", "p", box, l)))); }
    @Test public void titInsert() throws Throwable { check(() -> tit.generateInsert(at(new NGAInsertProperties(act, "a", "p", l)))); }

    @Test
    public void welcomeClosesAfterFiveSeconds() throws Exception {
        afp.generateWelcome(at(new NGAWelcomeProperties(act, "a", "p", box, l)));
        // Time is advanced on the paused main looper: after 4 s the welcome ad is still there, and
        // after 5 s in total it has been removed with no click recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, box.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, box.getChildCount());
        assertEquals(Arrays.asList("onShowAd", "onCloseAd"), calls);
    }

    @Test
    public void missingAdFailsFetch() throws Exception {
        // An empty ads array must fail the fetch with code 13001 and add nothing to box.
        ad = "{'data':{'seatbids':[{'ads':[]}]}}";
        afp.generateBanner(at(new NGABannerProperties(act, "a", "p", box, l)));
        assertEquals(0, box.getChildCount());
        assertEquals(Arrays.asList("onErrorAd[13001, No Ad Data]"), calls);
    }
}
