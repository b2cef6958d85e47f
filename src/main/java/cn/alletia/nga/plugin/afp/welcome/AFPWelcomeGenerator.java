/*
 * Shows the ad as AdGenerator does, then closes it by itself five seconds later.
 */
package cn.alletia.nga.plugin.afp.welcome;

import android.os.Handler;
import android.os.Looper;

import cn.alletia.nga.plugin.AdGenerator;
import cn.alletia.nga.plugin.model.AdInfo;
import cn.alletia.nga.properties.NGAWelcomeProperties;

/**
 * A welcome ad closes itself after 5 seconds.
 */
public class AFPWelcomeGenerator extends AdGenerator<NGAWelcomeProperties> {

    @Override
    protected void show(AdInfo adInfo) {
        super.show(adInfo);
        // Posts to the main looper so that close touches views on the UI thread; if the user
        // closed the ad first, close returns at once.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
            }
        }, 5000);
    }
}
