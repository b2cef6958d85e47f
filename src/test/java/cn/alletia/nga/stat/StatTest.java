/*
 * Tests the stat pipeline under Robolectric: StatManager.report queues events, onTick stores the
 * accepted ones as StatRecord rows through StatDao, and the scheduler or onDispatch uploads them
 * RSA-encrypted to a local PlatformServer, deleting rows only after a 200. setUp points stat_url
 * and the public key at this server and key pair, then clears StatManager's static context and
 * database and the InstanceCache, so every test gets a fresh DAO.
 */
package cn.alletia.nga.stat;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Base64;

import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.stat.db.StatDao;
import cn.alletia.nga.stat.db.StatRecord;
import cn.alletia.nga.stat.task.StatManager;
import cn.alletia.nga.stat.task.StatScheduler;
import cn.alletia.nga.storage.InstanceCache;

import java.lang.reflect.Field;
import java.security.KeyPair;

import javax.crypto.Cipher;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class StatTest {

    private final StatManager manager = StatManager.getInstance();
    private PlatformServer server;
    private NGAProperties props;
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        var generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        server = new PlatformServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        props = new NGAProperties(activity, "app", "pos", null);
        activity.getSharedPreferences("nga_config", 0).edit().putString("stat_url", server.url("/stat"))
                .putString("rk", Base64.encodeToString(keys.getPublic().getEncoded(), 0)).commit();
        // Rebuild the JVM-wide DAO, database and config for this test.
        field(StatManager.class, "context").set(null, activity.getApplication());
        field(StatManager.class, "database").set(null, null);
        ((java.util.Map<?, ?>) field(InstanceCache.class, "instances").get(null)).clear();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Joins the data of every row, so an empty result means the table has no rows.
     */
    private static String stored() {
        String text = "";
        for (StatRecord r : InstanceCache.getInstance(StatDao.class).queryRecords(null, null)) text += new String(r.data);
        return text;
    }

    @Test
    public void tickStoresAcceptedReports() {
        manager.report(props, "imp");
        manager.report(props, "click", "x1");
        // "nope" must be dropped at tick, while "click" with extra "x1" is stored with that extra
        // in its data.
        manager.report(props, "nope");
        manager.onTick();
        String text = stored();
        assertTrue(text.contains("\"imp\"") && text.contains("\"x1\""));
        assertFalse(text.contains("nope"));
    }

    @Test
    public void schedulerUploadsStatsAndDeletesThemOn200() throws Exception {
        manager.report(props, "close", "u1");
        StatScheduler.startScheduler(props.getActivity());
        // Waits up to 25 s for the scheduler's first upload; the body is Base64 of 128-byte RSA
        // blocks, decrypted one by one.
        var request = server.await("/stat", 25000);
        byte[] raw = Base64.decode(request.body, 0);
        var cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        var text = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < raw.length; i += 128) text.write(cipher.doFinal(raw, i, 128));
        assertTrue(new org.json.JSONObject(text.toString("UTF-8")).getJSONObject("data")
                .getJSONArray("stats").toString().contains("\"u1\""));
        // The table is polled every 50 ms, up to 100 times, until the delete that follows the 200
        // has happened.
        for (int i = 0; i < 100 && !stored().isEmpty(); i++) Thread.sleep(50);
        assertEquals("", stored());
    }

    @Test
    public void failedUploadKeepsRows() throws Exception {
        // The server answers 500, so one dispatch must send exactly one request and, after 300 ms,
        // leave the imp row stored.
        server.status("/stat", 500);
        manager.report(props, "imp");
        manager.onTick();
        manager.onDispatch(1);
        assertEquals(1, server.requests("/stat").size());
        Thread.sleep(300);
        assertTrue(stored().contains("\"imp\""));
    }

    @Test
    public void daoInsertsQueriesAndDeletes() {
        var dao = InstanceCache.getInstance(StatDao.class);
        // Only b is given extend1 7 and extend2 "e", so the query for priority above 1 and extend2
        // "e" matches b and not c.
        long a = dao.insert(new StatRecord(0, "a".getBytes(), 1, 1000));
        long b = dao.insert(new StatRecord(0, "b".getBytes(), 2, 2000, 7, "e"));
        long c = dao.insert(new StatRecord(0, "c".getBytes(), 3, 3000));
        StatRecord r = dao.queryRecords("priority>? and extend2=?", new String[] {"1", "e"}).get(0);
        assertEquals(b + " b 2 2000 7", r.id + " " + new String(r.data) + " " + r.priority + " " + r.insertTime + " " + r.extend1);
        // deleteByIds takes a parenthesised id list as text, here one id; deleteBefore(3000) then
        // removes b, inserted at 2000, and keeps c at exactly 3000.
        assertEquals(1, dao.deleteByIds("(" + a + ")"));
        assertEquals(1, dao.deleteBefore(3000));
        assertEquals(c, dao.queryRecords("insert_time<=?", new String[] {"3000"}).get(0).id);
        // The last row is removed through the database directly, by its _id column.
        assertEquals(1, StatManager.getDatabase().delete("_id=?", new String[] {"" + c}));
    }
}
