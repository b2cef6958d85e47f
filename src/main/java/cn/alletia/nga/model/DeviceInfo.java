/*
 * Captures the app's package name and the device model, OS release and SDK version once, when it
 * is built.
 */
package cn.alletia.nga.model;

import android.content.Context;
import android.os.Build;

import cn.alletia.nga.channel.ChannelUtil;

public class DeviceInfo {

    public final String packageName;
    public final String model = Build.MODEL;
    public final String osVersion = Build.VERSION.RELEASE;
    /**
     * Read once per DeviceInfo from ChannelUtil.
     */
    public final String sdkVersion = ChannelUtil.getSdkVersion();

    public DeviceInfo(Context context) {
        packageName = context.getPackageName();
    }
}
