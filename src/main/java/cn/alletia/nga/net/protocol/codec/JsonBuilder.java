/*
 * Turns a StatEvent and a DeviceInfo into the JSON of one stat record, and wraps a JSON object
 * together with a channel name.
 */
package cn.alletia.nga.net.protocol.codec;

import cn.alletia.nga.model.DeviceInfo;
import cn.alletia.nga.model.StatEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder {

    /** The event's fields, with the device's under "device". */
    public static JSONObject build(StatEvent event, DeviceInfo deviceInfo) {
        try {
            // org.json drops a key whose value is null, so a missing device field is simply
            // absent.
            JSONObject device = new JSONObject().put("packageName", deviceInfo.packageName)
                    .put("model", deviceInfo.model).put("osVersion", deviceInfo.osVersion)
                    .put("sdkVersion", deviceInfo.sdkVersion);
            // A null platformId, impId or extra, which is common when there is no ad data, leaves
            // that key out instead of writing null.
            return new JSONObject().put("action", event.action).put("appId", event.appId)
                    .put("positionId", event.positionId).put("platformId", event.platformId)
                    .put("impId", event.impId).put("extra", event.extra).put("time", event.time)
                    .put("device", device);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONObject wrap(JSONObject json, String channel) {
        try {
            // The result has the form {"channel": channel, "data": json}.
            return new JSONObject().put("channel", channel).put("data", json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
