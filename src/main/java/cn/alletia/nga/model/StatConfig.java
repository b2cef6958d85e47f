/*
 * Holds, as a singleton, the stat upload URL read from "nga_config", and has ChannelUtil load its
 * key from the same store.
 */
package cn.alletia.nga.model;

import cn.alletia.nga.channel.ChannelUtil;
import cn.alletia.nga.config.ConfigStore;
import cn.alletia.nga.stat.task.StatManager;

/**
 * Where stats go, and the key they are encrypted with, from the caller's "nga_config".
 */
public class StatConfig {

    private static final StatConfig instance = new StatConfig();
    private String url;

    public static StatConfig getInstance() {
        return instance;
    }

    public void load() {
        // StatManager's context is set only by report, so load needs a report to have run first.
        ConfigStore store = new ConfigStore(StatManager.getContext());
        // Null until load has run, or when "stat_url" was never written.
        url = store.get("stat_url");
        ChannelUtil.loadKey(store);
    }

    public String getUrl() {
        return url;
    }
}
