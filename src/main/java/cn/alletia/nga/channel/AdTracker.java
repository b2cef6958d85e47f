/*
 * Sends a GET to each tracking URL, in list order, on one new thread per call so the caller never
 * waits on the network. A failing URL is logged and skipped, and the rest are still sent.
 */
package cn.alletia.nga.channel;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Calls tracking URLs with a GET each, on a background thread.
 */
public final class AdTracker {

    private static final cn.ninegame.library.log.core.Logger log = cn.ninegame.library.log.core.Logger.getLogger(AdTracker.class.getName());

    public static void track(final List<String> urls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // getResponseCode sends the request and waits for the status; the body is
                        // never read.
                        log.debug("track " + url + " " + connection.getResponseCode());
                        connection.disconnect();
                    } catch (Exception e) {
                        log.warn("track failed " + url + ": " + e);
                    }
                }
            }
        }).start();
    }
}
