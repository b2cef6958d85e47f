/*
 * The feed generator, using AdGenerator's behaviour unchanged.
 */
package cn.alletia.nga.plugin.afp.feed;

import cn.alletia.nga.plugin.AdGenerator;
import cn.alletia.nga.properties.NGAFeedProperties;

public class AFPFeedGenerator extends AdGenerator<NGAFeedProperties> {
}
