package cn.ninegame.library.thread.task;

/**
 * Replacement of the outside base library's prioritised task.
 */
public abstract class PriorityTask implements Runnable {

    public PriorityTask(int priority) {
    }
}
