/*
 * Carries one ad request from the caller to the generators and the stat code. Most fields are
 * fixed at construction; subclasses that show in place set the container, and the ad data is set
 * later through setExtraData. AdData.from and StatEvent read that extra data back.
 */
package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * What a caller hands in with an ad request: the activity, the ids, the listener, the ad data
 * (extra data) and, for the kinds that show in place, a container.
 */
public class NGAProperties {

    private final Activity activity;
    private final String appId;
    private final String positionId;
    private final NGAdListener listener;
    /**
     * Protected so that subclass constructors can set it; it stays null for the kinds that take no
     * container.
     */
    protected ViewGroup container;
    /**
     * Expected to hold an AdData before a generator or a StatEvent reads it.
     */
    private Object extraData;

    public NGAProperties(Activity activity, String appId, String positionId, NGAdListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.positionId = positionId;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAppId() {
        return appId;
    }

    public String getPositionId() {
        return positionId;
    }

    public NGAdListener getListener() {
        return listener;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
