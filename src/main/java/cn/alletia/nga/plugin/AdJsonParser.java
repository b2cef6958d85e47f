/*
 * Reads one ad object into an AdInfo, passes bytes to ChannelCipher for decryption, and starts
 * activities for ads.
 */
package cn.alletia.nga.plugin;

import android.app.Activity;
import android.content.Intent;

import cn.alletia.nga.data.AdData;
import cn.alletia.nga.plugin.model.AdInfo;

import org.json.JSONObject;

public final class AdJsonParser {

    public static AdInfo parse(JSONObject json) {
        AdInfo adInfo = new AdInfo();
        // optString gives "" for a missing key, so title and clickUrl are never null.
        adInfo.title = json.optString("title");
        adInfo.clickUrl = json.optString("clickUrl");
        // Gives an empty list when the ad has no "clickTrack" array.
        adInfo.clickTrack = AdData.list(json.optJSONArray("clickTrack"));
        return adInfo;
    }

    public static byte[] decode(byte[] bytes) {
        return cn.ninegame.library.crypto.ChannelCipher.decrypt(bytes);
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
