/*
 * A receiver of the messages that MessageCenter sends.
 */
package cn.alletia.nga.message;

import android.os.Message;

public interface MessageHandler {

    void handleMessage(Message msg);
}
