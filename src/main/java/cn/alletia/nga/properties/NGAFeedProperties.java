/*
 * Feed request settings, which add the container the ad is shown in.
 */
package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGAFeedProperties extends NGAProperties {

    public NGAFeedProperties(Activity activity, String appId, String positionId, ViewGroup container, NGAdListener listener) {
        super(activity, appId, positionId, listener);
        this.container = container;
    }
}
