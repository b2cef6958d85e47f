/*
 * Checks ChannelUtil under Robolectric: where the channel id comes from, how the main process is
 * recognised, and how a request is encrypted. Before each test, and inside id, two static fields
 * of ChannelUtil are reset by reflection, so every lookup starts from the same static state rather
 * than reusing an earlier answer.
 */
package cn.alletia.nga.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.Base64;

import cn.alletia.nga.config.ConfigStore;
import cn.alletia.nga.model.*;
import cn.alletia.nga.plugin.AdJsonParser;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.ninegame.library.crypto.*;

import java.io.*;
import java.security.*;
import java.util.Arrays;
import java.util.zip.*;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        ReflectionHelpers.setStaticField(ChannelUtil.class, "channelId", "");
        ReflectionHelpers.setStaticField(ChannelUtil.class, "mainProcessCache", null);
    }

    private static String b64(byte[] b) {
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /** A fresh lookup; sourceDir is a ZIP with this comment; a given asset line replaces the asset. */
    private String id(String comment, String asset) throws Exception {
        reset();
        File f = File.createTempFile("apk", ".zip");
        f.deleteOnExit();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry("assets/UCGameConfig.ini"));
            z.write(String.valueOf(asset).getBytes());
            z.setComment(comment);
        }
        // The ZIP gets one asset entry and an archive comment, and sourceDir points at it, so
        // ChannelUtil reads the comment from there.
        app.getApplicationInfo().sourceDir = f.getPath();
        AssetManager am = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, f.getPath());
        // With a null asset the application itself is passed; otherwise a wrapper is passed whose
        // getAssets returns an AssetManager built over the ZIP, so the entry written above is what
        // an asset lookup sees.
        return ChannelUtil.getChannelId(asset == null ? app : new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return am;
            }
        });
    }

    @Test
    public void channelIdFromCommentAssetOrUnknown() throws Exception {
        // Comment "1|" plus the Base64 of ChannelCipher-encrypted text yields that text; the next
        // lines check it is also stored, encrypted the same way, in shared preferences.
        assertEquals("zip", id("1|" + b64(ChannelCipher.encrypt("zip".getBytes())), null));
        String s = app.getSharedPreferences("nmall_share_data", 0).getString("pref_asdf_asdf", null);
        assertEquals("zip", new String(ChannelCipher.decrypt(Base64.decode(s, 0))));
        // A "2|" comment leads to the value "asset_channel" rather than a decoded id.
        assertEquals("asset_channel", id("2|abc", null));
        // With no comment and this asset line, the lookup falls back to "unknown".
        assertEquals("unknown", id(null, b64(KeyCipher.decryptBytes("noeq".getBytes(), KeyCipher.DEFAULT_KEY))));
    }

    @Test
    public void mainProcessIsThePackageName() {
        // A process with the app's pid but a ":remote" suffix is not main; reset runs between the
        // checks so the second answer is computed again rather than reused.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":remote", android.os.Process.myPid(), null);
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(p));
        assertFalse(ChannelUtil.isMainProcess(app));
        reset();
        p.processName = app.getPackageName();
        assertTrue(ChannelUtil.isMainProcess(app));
    }

    @Test
    public void requestDecryptsToWrappedJson() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        // The RSA public key is stored as Base64 under rk in nga_config before ChannelUtil.loadKey
        // is given a ConfigStore over the app.
        app.getSharedPreferences("nga_config", 0).edit().putString("rk", b64(kp.getPublic().getEncoded())).commit();
        ChannelUtil.loadKey(new ConfigStore(app));
        JSONObject json = ChannelUtil.buildRequestJson(new StatEvent(
                new NGAVideoProperties(null, "a", "p", null), "imp", null), new DeviceInfo(app), null);
        byte[] enc = Base64.decode(ChannelUtil.encryptRequest(json, "chan"), 0);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        String text = "";
        // The ciphertext is a run of 128-byte blocks, one per operation of the 1024-bit key, each
        // decrypted on its own and the plaintexts joined.
        for (int i = 0; i < enc.length; i += 128) {
            text += new String(c.doFinal(enc, i, 128), "UTF-8");
        }
        JSONObject req = new JSONObject(text), data = req.getJSONObject("data");
        // Joining three values checks channel, action and device sdkVersion in one assertion, for
        // example "chan imp <version>".
        assertEquals("chan imp " + ChannelUtil.getSdkVersion(), req.getString("channel") + " "
                + data.getString("action") + " " + data.getJSONObject("device").getString("sdkVersion"));
        // encryptBytes and AdJsonParser.decode are checked as a round trip on "x".
        assertEquals("x", new String(AdJsonParser.decode(ChannelUtil.encryptBytes("x".getBytes()))));
    }
}
