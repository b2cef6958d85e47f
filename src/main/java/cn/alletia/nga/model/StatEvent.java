/*
 * Records one stat action for an ad request: the request's ids, the platform and impression ids
 * from its ad data if it has any, free-form extra text, and the time it was made.
 */
package cn.alletia.nga.model;

import cn.alletia.nga.data.AdData;
import cn.alletia.nga.properties.NGAProperties;

public class StatEvent {

    public final String action;
    public final String appId;
    public final String positionId;
    public final String platformId;
    public final String impId;
    public final String extra;
    /**
     * Stamped when the event is built, not when it is stored or uploaded.
     */
    public final long time = System.currentTimeMillis();

    public StatEvent(NGAProperties props, String action, String extra) {
        // The instanceof check keeps from() from throwing; with no ad data, platformId and impId
        // stay null.
        AdData adData = props.getExtraData() instanceof AdData ? AdData.from(props) : null;
        this.action = action;
        this.appId = props.getAppId();
        this.positionId = props.getPositionId();
        this.platformId = adData == null ? null : adData.getPlatformId();
        this.impId = adData == null ? null : adData.getImpId();
        this.extra = extra;
    }
}
