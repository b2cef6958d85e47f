/*
 * Runs a Page chosen at run time by class name inside this activity. onCreate reads the intent
 * extras, applies the orientation and full-screen options, builds the Page by reflection and hands
 * it this activity with the same extras. onDestroy forwards to the Page before the activity itself
 * is torn down.
 */
package cn.alletia.nga.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Hosts the Page class named by the extra "className", handing it this activity and the extras.
 */
public class ProxyActivity extends Activity {

    public interface Page {

        void onCreate(Activity activity, Bundle extras);

        void onDestroy();
    }

    private Page page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Only the exact value "landscape" changes the orientation; any other value, or none,
        // leaves the default.
        if ("landscape".equals(extras.getString("screenOrientation"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (extras.getBoolean("followTopActivityFullScreen")) {
            // The title feature has to be requested before any content is set, and the Page sets
            // content only after this block, in page.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        try {
            // The class must implement Page and have a no-argument constructor that can be called
            // from here, or this throws.
            page = (Page) Class.forName(extras.getString("className")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        page.onCreate(this, extras);
    }

    @Override
    protected void onDestroy() {
        // The Page is stopped first, while the activity is still alive.
        page.onDestroy();
        super.onDestroy();
    }
}
