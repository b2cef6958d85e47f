/*
 * A priority task that removes the stat rows listed in ids, given in the parenthesised form
 * StatDao.deleteByIds expects, and logs how many rows were deleted.
 */
package cn.alletia.nga.stat.task;

import cn.alletia.nga.storage.InstanceCache;
import cn.alletia.nga.stat.db.StatDao;

final class StatDeleteTask extends cn.ninegame.library.thread.task.PriorityTask
{

    StatDeleteTask(StatManager manager, int priority, String ids)
    {
        super(priority);
        this.ids = ids;
    }

    @Override
    public final void run()
    {
        int result = InstanceCache.getInstance(StatDao.class).deleteByIds(ids);
        StatManager.log.debug("Stat# stat deleteStatFromDB ids: %s %s deleted", ids, result);
    }

    private String ids;
}
