/*
 * Drives the ad SDK and the download library end to end under Robolectric and prints results
 * instead of asserting. The stat, tracking, video and file URLs all point at a local
 * PlatformServer. It stores a stat URL and an RSA public key in the "nga_config" preferences and
 * builds one ad JSON. It then shows a banner and a video, runs the stat manager and downloads a
 * file. A proxy listener prints every ad callback and keeps the video controller that a callback
 * hands over, which the video step needs.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.widget.FrameLayout;

import cn.alletia.nga.channel.ChannelUtil;
import cn.alletia.nga.data.AdData;
import cn.alletia.nga.plugin.afp.AFPFactoryImpl;
import cn.alletia.nga.plugin.tit.TITFactoryImpl;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAdListener;
import cn.alletia.nga.stat.task.StatManager;
import cn.uc.downloadlib.UCDownloadManager;
import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.InitParam;
import cn.uc.downloadlib.parameter.TaskParam;

import java.io.File;
import java.lang.reflect.Proxy;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** The caller's part: calls each entry of the library once and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        try (PlatformServer server = new PlatformServer()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout container = new FrameLayout(activity);
            activity.setContentView(container);
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(1024);
            // commit writes synchronously, so the values are stored before any SDK call below;
            // only the public key's encoded form is kept, and the private half is dropped.
            activity.getSharedPreferences("nga_config", 0).edit().putString("stat_url", server.url("/stat"))
                    .putString("rk", Base64.encodeToString(rsa.generateKeyPair().getPublic().getEncoded(), 0)).commit();
            // A one-slot array because the handler lambda can only capture effectively final
            // locals.
            NGAVideoController[] controller = new NGAVideoController[1];
            // Every NGAdListener method reaches this one handler. Returning null suits void or
            // object results but would throw NullPointerException for a primitive return type.
            NGAdListener listener = (NGAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {NGAdListener.class}, (proxy, method, args) -> {
                        System.out.println("listener: " + method.getName() + (args == null ? "" : Arrays.toString(args)));
                        // If no callback passes a controller before showAd, controller[0] stays
                        // null and showAd throws.
                        if (args != null && args[0] instanceof NGAVideoController) controller[0] = (NGAVideoController) args[0];
                        return null;
                    });
            // Single quotes are accepted by org.json's lenient parser.
            JSONObject ad = new JSONObject("{'data':{'impId':'imp1','seatbids':[{'platformId':'p1','impTrack':['"
                    + server.url("/imp") + "'],'ads':[{'title':'Play now','clickUrl':'https://example.com'}],"
                    + "'videos':[{'url':'" + server.url("/ad.mp4") + "'}]}]}}");

            System.out.println("channel id: " + ChannelUtil.getChannelId(activity));

            NGABannerProperties banner = new NGABannerProperties(activity, "app1", "banner1", container, listener);
            banner.setExtraData(new AdData(ad));
            AFPFactoryImpl.getInstance().generateBanner(banner);
            // The container is the activity's content view, so its child count shows what the
            // banner added.
            System.out.println("banner views shown: " + container.getChildCount());

            NGAVideoProperties video = new NGAVideoProperties(activity, "app1", "video1", listener);
            video.setExtraData(new AdData(ad));
            TITFactoryImpl.getInstance().generateVideo(video);
            controller[0].showAd();
            // Robolectric records the started activity instead of launching it; this reads its
            // className extra and throws if nothing was started.
            System.out.println("video started: " + shadowOf(activity).getNextStartedActivity().getStringExtra("className"));

            StatManager.getInstance().onTick();
            StatManager.getInstance().onDispatch(1);
            // Counted right after onDispatch, with no wait.
            System.out.println("stat uploads received: " + server.requests("/stat").size());

            server.serve("/game.apk", new byte[100000], "application/octet-stream");
            InitParam init = new InitParam();
            init.mDownlaodExcutor = Executors.newSingleThreadExecutor();
            // Only the executor is set, whereas the tests also set an app name and a connection
            // creator; the returned code is printed.
            System.out.println("download init: " + UCDownloadManager.getInstance().init(activity, init));
            TaskParam task = new TaskParam();
            task.mUrl = server.url("/game.apk");
            task.mFilePath = activity.getCacheDir() + "/";
            task.mFileName = "game.apk";
            task.mExtra = "game";
            task.mTaskStateEvent = (extra, state) -> System.out.println("download " + extra + ": " + state);
            GetTaskId id = new GetTaskId();
            UCDownloadManager.getInstance().createTask(task, id);
            UCDownloadManager.getInstance().startTask(id.getTaskId());
            File file = new File(task.mFilePath + task.mFileName);
            // Polls every 50 ms for at most 100 tries, about 5 s; a file that never appears prints
            // length 0.
            for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(50);
            System.out.println("downloaded bytes: " + file.length());
            UCDownloadManager.getInstance().uninit();
        }
    }
}
