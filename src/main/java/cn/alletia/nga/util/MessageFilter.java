/*
 * Holds the set of message types one handler accepts; MessageCenter checks a message's what
 * against it.
 */
package cn.alletia.nga.util;

import java.util.HashSet;
import java.util.Set;

/**
 * The message types a handler is registered for.
 */
public class MessageFilter {

    /**
     * A set, so adding a type twice changes nothing.
     */
    private final Set<Integer> types = new HashSet<Integer>();

    public void addType(int type) {
        types.add(type);
    }

    public boolean hasType(int type) {
        return types.contains(type);
    }
}
