/*
 * Callbacks through which the caller hears of readiness, showing, clicks, closing, completion and
 * errors.
 */
package cn.alletia.nga.properties;

/**
 * Implemented by the caller to hear what becomes of an ad.
 */
public interface NGAdListener {

    void onReadyAd(NGAVideoController controller);

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onCompletedAd();

    void onErrorAd(int code, String message);
}
