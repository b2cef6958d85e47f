/*
 * Resolves and caches an app channel identifier, tells whether the caller runs in the app's main
 * process, and hands request building and encryption to JsonBuilder and CryptoUtil. getChannelId
 * tries the zip comment of the installed APK first, then the first line of the asset
 * UCGameConfig.ini, and stores "unknown" when both give nothing. The result lives in a static
 * field, so later calls return it without reading again. encryptRequest uses the static rsaKey, so
 * loadKey has to run before it.
 */
package cn.alletia.nga.channel;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.alletia.nga.config.ConfigStore;
import cn.alletia.nga.data.PrefUtil;
import cn.alletia.nga.model.DeviceInfo;
import cn.alletia.nga.model.StatEvent;
import cn.alletia.nga.net.protocol.codec.CryptoUtil;
import cn.alletia.nga.net.protocol.codec.JsonBuilder;
import cn.alletia.nga.net.protocol.codec.RsaKey;
import cn.alletia.nga.plugin.AdJsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ChannelUtil
{

	/**
	 * Set only by loadKey; until then it holds null, and encryptRequest passes whatever it holds
	 * straight to CryptoUtil.
	 */
	private static RsaKey rsaKey;
	private static final cn.ninegame.library.log.core.Logger log = cn.ninegame.library.log.core.Logger.getLogger(ChannelUtil.class.getName());

    public ChannelUtil()
    {
    }

	/**
	 * Delegates to JsonBuilder.build with the event and device info.
	 */
	public static JSONObject buildRequestJson(StatEvent event, DeviceInfo deviceInfo, String s)
	{
		return JsonBuilder.build(event, deviceInfo);
	}

	public static String encryptRequest(JSONObject json, String channel)
	{
        // json is wrapped together with the channel before it is encrypted.
        json = JsonBuilder.wrap(json, channel);
        // Encrypts with the key last stored by loadKey.
        return CryptoUtil.encrypt(rsaKey, json);
	}

	public static byte[] encryptBytes(byte[] bytes)
	{
		return CryptoUtil.encryptBytes(bytes);
	}

	public static void loadKey(ConfigStore configStore)
	{
		// Parses the text stored under "rk" and replaces any key loaded earlier.
		rsaKey = RsaKey.parse(configStore.get("rk"));
	}

    /**
     * getChannelId resolves the channel again on each call while this is empty, and skips the lock
     * once it has been set.
     */
    private static String channelId = "";
    private static final Object lock = new Object();

    /**
     * Null means not computed yet; once a context has been given, the answer stays fixed for the
     * life of the process.
     */
    private static Boolean mainProcessCache = null;
    /**
     * 是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        // A null context leaves the cache null so a later call can try again, and this call
        // returns false.
        if (mainProcessCache == null && context != null) {
            // Starts as false, so a pid with no match, or a match under another process name, is
            // cached as not main.
            mainProcessCache = false;
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    // Only a process named exactly as the package, ignoring case, counts as main;
                    // any other name counts as secondary.
                    if (appProcess.processName.equalsIgnoreCase(context.getPackageName())) {
                        mainProcessCache = true;
                        break;
                    }
                }
            }
        }
        return mainProcessCache == null ? false: mainProcessCache;
    }

	/**
	 * 获取渠道标识
	 *
	 * 先从apk的注释字段开始解析
	 *
	 * 如果获取不到，则尝试从assets目录下的“UCGameConfig.ini”中读取
	 *
	 * @return 渠道标识
	 */
	public static String getChannelId(Context context) {
		if (TextUtils.isEmpty(channelId)) {
			synchronized (lock) {
				context.getSharedPreferences("nmall_share_data", Context.MODE_MULTI_PROCESS);
				String encoded = null;
				String tempChannelId = TextUtils.isEmpty(encoded) ? null : new String(
                        cn.ninegame.library.crypto.ChannelCipher.decrypt(Base64.decode(encoded,
                        Base64.DEFAULT)));
				channelId = tempChannelId;

				if (TextUtils.isEmpty(tempChannelId)) {
					// The zip comment is tried first and the asset file only when it yields empty
					// text.
					tempChannelId = channelId = readChannelFromZipComment(context.getApplicationInfo().sourceDir);
					if (TextUtils.isEmpty(tempChannelId)) {
						tempChannelId = channelId = readChannelFromAssets(context);
					}
					// When neither source gives a value, "unknown" is cached for this process and
					// nothing is written to preferences.
					if (TextUtils.isEmpty(channelId)) {
						channelId = "unknown";
					} else {
						channelId = tempChannelId;
                        // A found channel is stored under pref_asdf_asdf after
                        // ChannelCipher.encrypt and Base64 encoding.
                        PrefUtil.putString(context, "pref_asdf_asdf",
                                TextUtils.isEmpty(channelId) ? null : Base64.encodeToString
                                        (cn.ninegame.library.crypto.ChannelCipher.encrypt
                                        (channelId.getBytes()), Base64.DEFAULT));
					}
					log.debug("getChannelId channelId=" + channelId);
				}
			}
		}

		return channelId;
	}

	/**
	 * 从assets目录下的“UCGameConfig.ini”中读取渠道编号
	 *
	 * @return 渠道标识
	 */
	private static String readChannelFromAssets(Context context) {
		BufferedReader reader = null;
		String channel = null;
		try {
			// Only the first line of the asset is read, and it is treated as Base64 text.
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open("UCGameConfig.ini")));
			String channelConfig = reader.readLine();
			if (channelConfig != null) {
				byte[] b64input = Base64.decode(channelConfig, Base64.DEFAULT);
				// The first two decoded bytes choose the cipher: 'm' then '9' selects
				// ChannelCipher, and anything else selects KeyCipher with its default key.
				boolean isAES = b64input != null && b64input.length >= 2 && b64input[0] == 'm' && b64input[1] == '9';
				// The second field after splitting on = is taken, so key=abc gives abc. Text with
				// no = throws, and the catch below logs it and null is returned.
				channel = isAES ? new String(cn.ninegame.library.crypto.ChannelCipher.decrypt(b64input)).split("=")[1] : new String(cn.ninegame.library.crypto.KeyCipher.decryptBytes(b64input, cn.ninegame.library.crypto.KeyCipher.DEFAULT_KEY)).split("=")[1];
			}
		} catch (Exception e) {
			log.warn(e.getMessage());
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (Exception e) {
					log.warn(e.getMessage());
				}
		}
		return channel;
	}

	/**
	 * Returns null when the comment is empty, has an unrecognised shape, decodes to empty text, or
	 * any step throws.
	 */
	private static String readChannelFromZipComment(String apkPath) {
		String channelId = null;
		try {
			// 读取ApK注释域数据
			String readCH = cn.ninegame.library.apk.ApkCommentReader.readComment(apkPath);
			log.debug("getChannelIdFromZipComment readCH=" + readCH);
			if (!TextUtils.isEmpty(readCH)) {
				String temp;
				// Splitting on | accepts two fields only when the first is 1, so 1|xyz gives xyz
				// and 2|xyz gives empty. A single field is taken whole, and any other count gives
				// empty.
				String[] group = readCH.split("\\|");
				if (group.length == 2 && "1".equals(group[0])) {
					temp = group[1];
				} else if (group.length == 1) {
					temp = group[0];
				} else {
					temp = "";
				}
				if (!TextUtils.isEmpty(temp)) {
					String decoded = null;
					// The literal prefix chooses the decoder. Prefixed text is Base64-decoded and
					// passed to AdJsonParser.decode; any other text goes to KeyCipher.decryptText
					// with the default key.
					if (temp.startsWith("bTkw")) {
						byte[] channelBytes = AdJsonParser.decode(Base64.decode(temp, Base64.DEFAULT));
						decoded = channelBytes != null ? new String(channelBytes) : null;
					} else {
						decoded = new String(cn.ninegame.library.crypto.KeyCipher.decryptText(temp, cn.ninegame.library.crypto.KeyCipher.DEFAULT_KEY));
					}
					if (!TextUtils.isEmpty(decoded)) {
						log.debug("getChannelIdFromZipComment channelId=" + decoded);
						channelId = decoded;
					}
				}
			}
		} catch (Exception e) {
			log.exception(e);
		}
		return channelId;
	}

    /**
     * Returns a fixed version string.
     */
    public static final String getSdkVersion() {
        return "2.0.3";
    }
}
