/*
 * Insert request settings, with no container, so the ad shows in a Dialog.
 */
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAInsertProperties extends NGAProperties {

    public NGAInsertProperties(Activity activity, String appId, String positionId, NGAdListener listener) {
        super(activity, appId, positionId, listener);
    }
}
