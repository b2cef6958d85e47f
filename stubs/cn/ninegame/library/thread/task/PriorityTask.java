package cn.ninegame.library.thread.task;

/**
 * Replacement of the outside base library's prioritised task.
 */
public abstract class PriorityTask implements Runnable {

    protected final int priority;

    public PriorityTask(int priority) {
        this.priority = priority;
    }
}
