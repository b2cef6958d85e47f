package cn.ninegame.library.log.core;

import android.util.Log;

/**
 * Replacement of the outside base library's logger: writes to android.util.Log with the name as tag.
 */
public class Logger {

    private final String tag;

    protected Logger(String name) {
        tag = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void debug(String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public void warn(String format, Object... args) {
        Log.w(tag, args.length == 0 ? format : String.format(format, args));
    }

    public void error(Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public void exception(Throwable t) {
        error(t);
    }
}
