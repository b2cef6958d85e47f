/*
 * The banner generator, using AdGenerator's behaviour unchanged.
 */
package cn.alletia.nga.plugin.tit.banner;

import cn.alletia.nga.plugin.AdGenerator;
import cn.alletia.nga.properties.NGABannerProperties;

public class TITBannerGenerator extends AdGenerator<NGABannerProperties> {
}
