/*
 * Supplies one shared PluginFactory that serves banner, welcome, insert and feed requests. Each
 * request builds a fresh generator and passes it the caller's properties. init and generateVideo
 * do nothing.
 */
package cn.alletia.nga.plugin.afp;

import android.app.Application;

import cn.alletia.nga.plugin.PluginFactory;
import cn.alletia.nga.plugin.afp.banner.AFPBannerGenerator;
import cn.alletia.nga.plugin.afp.feed.AFPFeedGenerator;
import cn.alletia.nga.plugin.afp.insert.AFPInsertGenerator;
import cn.alletia.nga.plugin.afp.welcome.AFPWelcomeGenerator;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

public class AFPFactoryImpl implements PluginFactory {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * gets this same object.
     */
    private static final PluginFactory sImpl = new AFPFactoryImpl();

    public static PluginFactory getInstance() {
        return sImpl;
    }

    @Override
    public void init(Application app) {

    }

    @Override
    public void generateBanner(NGABannerProperties props) {
        // A new generator per call, so no generator state carries from one request to the next.
        new AFPBannerGenerator().generate(props);
    }

    @Override
    public void generateWelcome(NGAWelcomeProperties props) {
        new AFPWelcomeGenerator().generate(props);
    }

    @Override
    public void generateInsert(NGAInsertProperties props) {
        new AFPInsertGenerator().generate(props);
    }

    @Override
    public void generateFeed(NGAFeedProperties props) {
        new AFPFeedGenerator().generate(props);
    }

    @Override
    public void generateVideo(NGAVideoProperties props) {

    }
}
