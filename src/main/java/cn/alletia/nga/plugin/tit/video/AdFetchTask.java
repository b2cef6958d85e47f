/*
 * Reports "fetch_success" for the loader's properties, then hands the controller to the caller
 * through onReadyAd.
 */
package cn.alletia.nga.plugin.tit.video;

import cn.alletia.nga.stat.task.StatManager;

/**
 * Run by VideoAdLoader once the ad is cached: reports the fetch and hands the controller over.
 */
final class AdFetchTask implements Runnable {

    private final VideoAdLoader loader;
    private final VideoAdController controller;

    AdFetchTask(VideoAdLoader loader, VideoAdController controller) {
        this.loader = loader;
        this.controller = controller;
    }

    @Override
    public void run() {
        StatManager.getInstance().report(loader.properties, "fetch_success");
        // Runs after the report, so the stat is queued before the caller can show the ad.
        loader.properties.getListener().onReadyAd(controller);
    }
}
