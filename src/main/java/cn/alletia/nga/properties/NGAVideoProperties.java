/*
 * Video request settings, with no container.
 */
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAVideoProperties extends NGAProperties {

    public NGAVideoProperties(Activity activity, String appId, String positionId, NGAdListener listener) {
        super(activity, appId, positionId, listener);
    }
}
