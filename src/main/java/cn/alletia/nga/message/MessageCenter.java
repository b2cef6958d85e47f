/*
 * Dispatches messages within the process: handlers register together with a filter of message
 * types, and send hands each Message to every handler whose filter holds its what, synchronously
 * on the caller's thread and in no fixed order.
 */
package cn.alletia.nga.message;

import android.os.Message;

import cn.alletia.nga.util.MessageFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Delivers each message, on the sending thread, to every handler registered for its type.
 */
public class MessageCenter {

    private static final MessageCenter sInstance = new MessageCenter();
    /**
     * The concurrent map lets handlers register or unregister while a send is looping; registering
     * the same handler again replaces its filter.
     */
    private final Map<MessageHandler, MessageFilter> handlers = new ConcurrentHashMap<MessageHandler, MessageFilter>();

    public static MessageCenter getInstance() {
        return sInstance;
    }

    public void register(MessageHandler handler, MessageFilter types) {
        handlers.put(handler, types);
    }

    public void unregister(MessageHandler handler) {
        handlers.remove(handler);
    }

    public void send(Message msg) {
        for (Map.Entry<MessageHandler, MessageFilter> entry : handlers.entrySet()) {
            if (entry.getValue().hasType(msg.what)) {
                // A handler that throws stops delivery to the handlers that come after it.
                entry.getKey().handleMessage(msg);
            }
        }
    }
}
