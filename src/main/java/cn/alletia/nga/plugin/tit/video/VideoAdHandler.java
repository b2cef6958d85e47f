/*
 * Turns message-center messages into listener callbacks, tracking calls and stat reports for one
 * VideoAdLoader. A message whose arg1 differs from the loader's videoId is ignored. Several
 * loaders registered at once therefore each react only to their own video. Each message type picks
 * one branch, and any type not listed does nothing.
 */
package cn.alletia.nga.plugin.tit.video;

import android.os.Message;

import cn.alletia.nga.channel.AdTracker;
import cn.alletia.nga.data.AdData;
import cn.alletia.nga.message.MessageHandler;
import cn.alletia.nga.plugin.AdJsonParser;
import cn.alletia.nga.plugin.model.AdInfo;
import cn.alletia.nga.stat.task.StatManager;

import org.json.JSONException;
import org.json.JSONObject;

final class VideoAdHandler implements MessageHandler {

    private VideoAdLoader owner;

    VideoAdHandler(VideoAdLoader loader) {
        this.owner = loader;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Filters on arg1 before looking at the type, so a message for another video never touches
        // this loader's properties.
        if (msg.arg1 == owner.videoId) {
            switch (msg.what) {
                case 0:
                    AdTracker.track(AdData.from(owner.properties).getShowTrack());
                    owner.properties.getListener().onShowAd();
                    break;
                case 4:
                    StatManager.getInstance().report(owner.properties, "close");
                    owner.properties.getListener().onCloseAd();
                    break;
                case 2:
                    AdTracker.track(AdData.from(owner.properties).getCompleteTrack());
                    owner.properties.getListener().onCompletedAd();
                    break;
                case 5:
                    // The error code comes from arg2. The text comes from obj when it is a String,
                    // otherwise the default text stays.
                    int errorCode = msg.arg2;
                    String errorMessage = "Receive Ad Failed";
                    if (msg.obj != null && msg.obj instanceof String) {
                        errorMessage = (String) msg.obj;
                    }
                    // The reason is code and text joined by an underscore; for example, arg2 7
                    // with obj "timeout" reports "7_timeout".
                    StatManager.getInstance().report(owner.properties, "fetch_fail", String.valueOf(errorCode) + "_" + errorMessage);
                    owner.properties.getListener().onErrorAd(errorCode, errorMessage);
                    break;
                case 10:
                    // When obj is present it is parsed as the clicked ad's JSON. A parse failure
                    // skips only the click tracking; the click report and onClickAd below still
                    // run.
                    if (msg.obj != null) {
                        try {
                            AdInfo adInfo = AdJsonParser.parse(new JSONObject((String) msg.obj));
                            AdTracker.track(AdData.from(owner.properties).getClickTrack(adInfo));
                        } catch (JSONException ignore) {
                        }
                    }
                    StatManager.getInstance().report(owner.properties, "click");
                    owner.properties.getListener().onClickAd();
                    break;
                case 11:
                    // Download events are tracked and reported but reach no listener callback.
                    AdTracker.track(AdData.from(owner.properties).getDownloadTrack());
                    StatManager.getInstance().report(owner.properties, "download");
                    break;
                // Type 1 is in VideoAdLoader's filter but lands here and has no effect.
                default:
                    break;
            }
        }
    }
}
