/*
 * The entry points an ad platform implements: init with the Application, then one generate call
 * for each ad kind, each taking that kind's properties.
 */
package cn.alletia.nga.plugin;

import android.app.Application;

import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

public interface PluginFactory {

    void init(Application app);

    void generateBanner(NGABannerProperties props);

    void generateWelcome(NGAWelcomeProperties props);

    void generateInsert(NGAInsertProperties props);

    void generateFeed(NGAFeedProperties props);

    void generateVideo(NGAVideoProperties props);
}
