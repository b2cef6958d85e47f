package cn.ninegame.library.util.log;

/**
 * Replacement of the outside base library's second logger, on top of the first.
 */
public class Logger extends cn.ninegame.library.log.core.Logger {

    private Logger(String name) {
        super(name);
    }

    public static Logger create(String name) {
        return new Logger(name);
    }
}
