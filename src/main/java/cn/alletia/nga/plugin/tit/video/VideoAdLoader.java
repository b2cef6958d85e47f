/*
 * Loads a video ad from the properties' extra data into a static five-slot deque shared by all
 * loaders. It registers a handler for the video's messages, then runs a fetch task holding a
 * controller for this loader. loadAd must store the properties before cacheAd runs, because
 * cacheAd, the handler and the controller all read them.
 */
package cn.alletia.nga.plugin.tit.video;

import android.text.TextUtils;

import cn.ninegame.library.util.log.Logger;
import cn.alletia.nga.data.AdData;
import cn.alletia.nga.message.MessageCenter;
import cn.alletia.nga.message.MessageHandler;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.stat.task.StatManager;
import cn.alletia.nga.util.MessageFilter;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

public class VideoAdLoader {

    static final Logger LOG = Logger.create(VideoAdLoader.class.getName());
    /**
     * Static, so an ad cached by one loader can be shown by any loader's controller. Capacity is
     * 5.
     */
    static BlockingDeque<JSONObject> cache = new LinkedBlockingDeque<JSONObject>(5);
    MessageHandler handler = new VideoAdHandler(this);

    NGAVideoProperties properties;
    /**
     * Taken from this loader's hashCode when it is constructed. VideoAdHandler compares msg.arg1
     * with it.
     */
    int videoId = hashCode();

    /**
     * Accepts the response only if data.seatbids[0].videos[0] has a non-empty url, then caches the
     * whole response. On any failure it reports fetch_fail with a "10002_" prefix, gives the
     * listener error 13001 and returns false without running the task.
     */
    private synchronized boolean cacheAd(Runnable task) {
        boolean success = true;
        try {
            // Extra data that is not AdData throws ClassCastException, which the catch below turns
            // into the same failure path.
            JSONObject jsonData = ((AdData) properties.getExtraData()).getJson();

            if (jsonData == null) {
                throw new IllegalArgumentException("jsondata is null");
            }

            // A missing key throws JSONException and an empty array throws on get(0). The catch
            // handles both.
            JSONObject videoData = (JSONObject) ((JSONObject) jsonData.getJSONObject("data").getJSONArray("seatbids").get(0)).getJSONArray("videos").get(0);
            if (TextUtils.isEmpty(videoData.optString("url"))) {
                throw new IllegalArgumentException("videoUrl is empty");
            }

            // When full, takeLast() removes the tail, which is the oldest ad, and the new ad goes to
            // the head. Size stays at 5.
            if (cache.size() < 5) {
                cache.offerFirst(jsonData);
            } else {
                cache.takeLast();
                cache.offerFirst(jsonData);
            }

            // The task runs only once the ad is in the cache, so its controller can show it at
            // once. An exception thrown by the task is also caught and reported as a load failure.
            task.run();
        } catch (Exception e) {
            // For example, an exception message of "videoUrl is empty" is reported as
            // "10002_videoUrl is empty". A null or empty message falls back to "Receive Ad
            // Failed".
            String errMsg = !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "Receive Ad Failed";
            StatManager.getInstance().report(properties, "fetch_fail", "10002_" + errMsg);
            LOG.error(e);
            properties.getListener().onErrorAd(13001, "No Video Ad Data");
            success = false;
        }
        return success;

    }

    public void loadAd(NGAVideoProperties properties) {
        this.properties = properties;
        // message types handled by VideoAdHandler
        MessageFilter f = new MessageFilter();
        f.addType(4);
        f.addType(2);
        f.addType(5);
        f.addType(1);
        f.addType(0);
        f.addType(10);
        f.addType(11);
        // The handler is registered before the ad is cached and the task runs, so messages sent
        // from then on can reach it.
        MessageCenter.getInstance().register(handler, f);

        VideoAdController controller = new VideoAdController(this);
        Runnable task = new AdFetchTask(this, controller);
        cacheAd(task);
    }

    /**
     * True when any loader has cached an ad, not only this one.
     */
    public static boolean hasCache() {
        return !VideoAdLoader.cache.isEmpty();
    }
}
