/*
 * The insert generator, using AdGenerator's behaviour unchanged.
 */
package cn.alletia.nga.plugin.afp.insert;

import cn.alletia.nga.plugin.AdGenerator;
import cn.alletia.nga.properties.NGAInsertProperties;

public class AFPInsertGenerator extends AdGenerator<NGAInsertProperties> {
}
