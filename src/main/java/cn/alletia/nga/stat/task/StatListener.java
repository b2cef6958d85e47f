/*
 * Two callbacks: one to store queued stats, one to upload what is stored.
 */
package cn.alletia.nga.stat.task;

/**
 * Ticked by StatScheduler, and asked to dispatch what is stored.
 */
public interface StatListener {

    void onTick();

    void onDispatch(int mode);
}
