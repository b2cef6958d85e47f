/*
 * Holds one ad of a seatbid: its title, its click URL and its click-tracking URLs.
 */
package cn.alletia.nga.plugin.model;

import java.util.List;

/**
 * One ad of a seatbid.
 */
public class AdInfo {

    public String title;
    public String clickUrl;
    public List<String> clickTrack;
}
