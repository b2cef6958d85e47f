/*
 * Supplies one shared PluginFactory that builds a fresh generator for each banner or insert
 * request. A video request goes to a new VideoAdLoader. init, generateWelcome and generateFeed do
 * nothing.
 */
package cn.alletia.nga.plugin.tit;

import android.app.Application;
import android.content.SharedPreferences;

import cn.alletia.nga.plugin.PluginFactory;
import cn.alletia.nga.plugin.tit.banner.TITBannerGenerator;
import cn.alletia.nga.plugin.tit.insert.TITInsertGenerator;
import cn.alletia.nga.plugin.tit.video.VideoAdLoader;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;

public class TITFactoryImpl implements PluginFactory {

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static final PluginFactory sImpl = new TITFactoryImpl();
    public static final String PREFS_NAME = "newUser";
    public static final String ISNewUser = "isNewUser";
    public SharedPreferences sharedPreferences = null;
    public SharedPreferences.Editor mEditor = null;

    public static PluginFactory getInstance() {
        return sImpl;
    }

    @Override
    public void init(Application app) {

    }

    @Override
    public void generateBanner(NGABannerProperties props) {
        new TITBannerGenerator().generate(props);
    }

    @Override
    public void generateWelcome(NGAWelcomeProperties props) {
    }

    @Override
    public void generateInsert(NGAInsertProperties props) {
        new TITInsertGenerator().generate(props);
    }

    @Override
    public void generateFeed(NGAFeedProperties props) {
    }

    @Override
    public void generateVideo(NGAVideoProperties props) {
        // Each video request gets its own loader, whose hash code becomes the id that ties later
        // messages to this request. The ad cache the loader fills is static and shared by all
        // loaders.
        new VideoAdLoader().loadAd(props);
    }
}
