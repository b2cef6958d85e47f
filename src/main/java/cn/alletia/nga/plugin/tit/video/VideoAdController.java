/*
 * Controls a loaded video ad for the caller. It answers whether the shared static cache holds an
 * ad. Showing takes the head ad and rotates it to the tail, then records the impression and
 * launches the video screen through ProxyActivity. Destroying unregisters the loader's message
 * handler, so later events for this video stop reaching the listener.
 */
package cn.alletia.nga.plugin.tit.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.alletia.nga.activity.ProxyActivity;
import cn.alletia.nga.channel.AdTracker;
import cn.alletia.nga.data.AdData;
import cn.alletia.nga.message.MessageCenter;
import cn.alletia.nga.plugin.AdJsonParser;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.stat.task.StatManager;

import org.json.JSONObject;

final class VideoAdController implements NGAVideoController {

    private VideoAdLoader owner;

    VideoAdController(VideoAdLoader loader) {
        this.owner = loader;
    }

    @Override
    public final boolean hasCacheAd() {
        // Checks the static cache shared by all loaders, not an ad loaded by this controller's own
        // loader.
        return VideoAdLoader.hasCache();
    }

    @Override
    public final void showAd() {
        // An empty cache is reported to the listener as error 13001 instead of launching anything.
        if (VideoAdLoader.cache.isEmpty()) {
            owner.properties.getListener().onErrorAd(13001, "No Video Ad Data");
        } else {
            JSONObject jsonData = null;
            try {
                // move the ad at the head of the cache to its tail
                jsonData = VideoAdLoader.cache.take();
                VideoAdLoader.cache.offer(jsonData);
            } catch (Exception e) {
                VideoAdLoader.LOG.error(e);
            }
            // jsonData stays null only when take threw; then nothing is shown, reported or
            // tracked.
            if (jsonData != null) {
                Bundle data = new Bundle();
                // videoId goes to the video screen's extras. VideoAdHandler acts only on messages
                // whose arg1 equals this id.
                data.putInt("videoId", owner.videoId);
                data.putString("content", jsonData.toString());
                data.putString("appId", owner.properties.getAppId());
                data.putString("positionId", owner.properties.getPositionId());
                data.putString("platformId", AdData.from(owner.properties).getPlatformId());
                data.putString("impId", AdData.from(owner.properties).getImpId());

                // The impression is reported and tracked before the activity launches, once an ad
                // has been taken from the cache.
                StatManager.getInstance().report(owner.properties, "imp");
                AdTracker.track(AdData.from(owner.properties).getImpTrack());

                Activity activity = owner.properties.getActivity();
                Intent intent = new Intent(activity, ProxyActivity.class);
                intent.putExtra("packageName", "");
                intent.putExtra("className", VideoActivity.class.getName());
                intent.putExtra("screenOrientation", "landscape");
                intent.putExtra("followTopActivityFullScreen", true);
                intent.putExtras(data);
                AdJsonParser.launch(activity, intent);
            }
        }
    }

    @Override
    public final void closeAd() {
        // Only logs a warning; the ad cannot be closed from here.
        VideoAdLoader.LOG.warn("视频广告不支持关闭", new Object[0]);
    }

    @Override
    public final void destroyAd() {
        // After this, messages for this video no longer reach the loader's handler, so no further
        // listener callbacks fire.
        MessageCenter.getInstance().unregister(owner.handler);
    }
}
