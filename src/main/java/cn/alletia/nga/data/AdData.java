/*
 * Reads the ad server's JSON answer, which the caller stores as the properties' extra data.
 * Getters walk data → seatbids[0] and fall back to empty objects, so a missing level gives "" or
 * an empty list and never throws.
 */
package cn.alletia.nga.data;

import cn.alletia.nga.plugin.model.AdInfo;
import cn.alletia.nga.properties.NGAProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad server's answer, handed in by the caller as the properties' extra data.
 */
public class AdData {

    private final JSONObject json;

    public AdData(JSONObject json) {
        this.json = json;
    }

    public static AdData from(NGAProperties props) {
        // Throws ClassCastException when the extra data is some other type; StatEvent checks with
        // instanceof first.
        return (AdData) props.getExtraData();
    }

    public JSONObject getJson() {
        return json;
    }

    public String getPlatformId() {
        return seatbid().optString("platformId");
    }

    public String getImpId() {
        return data().optString("impId");
    }

    public List<String> getImpTrack() {
        return list(seatbid().optJSONArray("impTrack"));
    }

    public List<String> getShowTrack() {
        return list(seatbid().optJSONArray("showTrack"));
    }

    public List<String> getCompleteTrack() {
        return list(seatbid().optJSONArray("completeTrack"));
    }

    public List<String> getDownloadTrack() {
        return list(seatbid().optJSONArray("downloadTrack"));
    }

    public List<String> getClickTrack(AdInfo adInfo) {
        // Unlike the other track lists, this one comes from the ad that was parsed, not from the
        // seatbid.
        return adInfo.clickTrack;
    }

    private JSONObject data() {
        JSONObject data = json.optJSONObject("data");
        // An empty object here lets every getter's opt call fall through to its default.
        return data == null ? new JSONObject() : data;
    }

    private JSONObject seatbid() {
        // Only the first seatbid is read; with "seatbids": [] or a non-object first entry, the
        // getters see an empty object.
        JSONArray seatbids = data().optJSONArray("seatbids");
        JSONObject seatbid = seatbids == null ? null : seatbids.optJSONObject(0);
        return seatbid == null ? new JSONObject() : seatbid;
    }

    /** The strings of the array, empty when it is absent. */
    public static List<String> list(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
