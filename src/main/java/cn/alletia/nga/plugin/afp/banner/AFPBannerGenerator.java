/*
 * The banner generator, using AdGenerator's behaviour unchanged.
 */
package cn.alletia.nga.plugin.afp.banner;

import cn.alletia.nga.plugin.AdGenerator;
import cn.alletia.nga.properties.NGABannerProperties;

public class AFPBannerGenerator extends AdGenerator<NGABannerProperties> {
}
