/*
 * The insert generator, using AdGenerator's behaviour unchanged.
 */
package cn.alletia.nga.plugin.tit.insert;

import cn.alletia.nga.plugin.AdGenerator;
import cn.alletia.nga.properties.NGAInsertProperties;

public class TITInsertGenerator extends AdGenerator<NGAInsertProperties> {
}
