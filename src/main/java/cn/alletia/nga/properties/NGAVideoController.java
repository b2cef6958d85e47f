/*
 * The calls the caller has for a cached video ad.
 */
package cn.alletia.nga.properties;

/**
 * Handed to the caller by onReadyAd to show the cached video ad.
 */
public interface NGAVideoController {

    boolean hasCacheAd();

    void showAd();

    void closeAd();

    void destroyAd();
}
