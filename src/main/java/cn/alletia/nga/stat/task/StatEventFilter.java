/*
 * Holds a fixed set of allowed stat event names; isValidEvent returns true only for a name put in
 * the static table, matched exactly and case-sensitively.
 */
package cn.alletia.nga.stat.task;

import java.util.HashMap;
import java.util.Map;

public final class StatEventFilter
{

    public StatEventFilter()
    {
    }

    /**
     * Only whether the name is present counts, not the stored number; a null name gives false
     * unless null was ever put as a key.
     */
    public static boolean isValidEvent(String name)
    {
        return validEvents.get(name) != null;
    }

    private static final Map<String, Integer> validEvents = new HashMap<String, Integer>();

    static 
    {
        // Every entry maps to 2, and putting a name a second time overwrites the same entry.
        validEvents.put("active", Integer.valueOf(2));
        validEvents.put("setup", Integer.valueOf(2));
        validEvents.put("fetch_fail", Integer.valueOf(2));
        validEvents.put("fetch_success", Integer.valueOf(2));
        validEvents.put("imp", Integer.valueOf(2));
        validEvents.put("click", Integer.valueOf(2));
        validEvents.put("download", Integer.valueOf(2));
        validEvents.put("close", Integer.valueOf(2));
        validEvents.put("click", Integer.valueOf(2));
	    validEvents.put("load_ad_success", Integer.valueOf(2));
	    validEvents.put("load_ad_fail", Integer.valueOf(2));
        validEvents.put("download_fail", Integer.valueOf(2));
        validEvents.put("download_success", Integer.valueOf(2));
        validEvents.put("init_fail", Integer.valueOf(2));
	    validEvents.put("init_success", Integer.valueOf(2));
    }
}
