/*
 * Background thread that wakes every 10 seconds, calls onTick on each listener, then decides
 * whether to ask them to dispatch. A full dispatch (mode 1) runs on the first pass, when the clock
 * has gone backwards, or once timeoutMs has passed since the last full one. Otherwise a mode 2
 * dispatch runs once intervalMs has passed since any dispatch. startScheduler creates and starts a
 * thread only while no instance is stored, and an interrupt during the sleep ends the loop.
 */
package cn.alletia.nga.stat.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatScheduler extends Thread
{

    private StatScheduler()
    {
        setName(getClass().getSimpleName());
        // 30 s between ordinary dispatches and 120 s between full ones; both are checked only on
        // the 10 s ticks.
        intervalMs = 30000;
        timeoutMs = 120000;
    }

    public static void startScheduler(Context context)
    {
        if (instance == null)
        {
            instance = new StatScheduler();
            // The listener is registered before start, so the first tick already sees it.
            listeners.add(StatManager.create());
            instance.start();
        }
    }

    public void run()
    {
        if (!started)
        {
            started = true;
            long lastFullDispatch = 0L;
            long lastDispatch = 0L;
            do
            {
                try
                {
                    sleep(10000L);
                }
                catch (InterruptedException e) {
                    return;
                }
                try
                {
                    for (StatListener listener : listeners)
                    {
                        listener.onTick();
                    }
                }
                catch (OutOfMemoryError oome)
                {
                    log.error(oome);
                }
                if (!running)
                {
                    long now = System.currentTimeMillis();
                    // After a full dispatch at t=0, ticks at about 30, 60 and 90 s bring mode 2
                    // dispatches, and the first tick at or past 120 s brings a full one again.
                    if (lastFullDispatch == 0L || lastFullDispatch > now || lastFullDispatch + timeoutMs <= now)
                    {
                        dispatch(1);
                        lastFullDispatch = System.currentTimeMillis();
                        lastDispatch = System.currentTimeMillis();
                        // Timestamps are taken after the listeners return, so time they spend
                        // pushes the next dispatch later.
                        continue;
                    }
                    if (lastDispatch + intervalMs <= now)
                    {
                        dispatch(2);
                        lastDispatch = System.currentTimeMillis();
                        continue;
                    }
                }
            } while (true);
        }
    }

    /**
     * An exception from a listener skips the remaining listeners for this round and is logged; the
     * finally block clears running either way.
     */
    private void dispatch(int mode)
    {
        running = true;
        try
        {
            for (StatListener listener : listeners)
            {
                listener.onDispatch(mode);
            }

        }
        catch (Exception e)
        {
            log.warn(e.toString());
            return;
        }
        finally
        {
            running = false;
        }
    }

    private static final cn.ninegame.library.log.core.Logger log = cn.ninegame.library.log.core.Logger.getLogger(StatScheduler.class.getName());
    private static StatScheduler instance;
    private final int intervalMs;
    private static boolean started = false;
    private volatile boolean running;
    private final static List<StatListener> listeners = new ArrayList<StatListener>(2);
    private final int timeoutMs;

}
