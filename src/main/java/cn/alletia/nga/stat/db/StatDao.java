/*
 * Stores stat records in the stat table through the StatDatabase taken from StatManager, reads
 * them back, and deletes them by id list or by age. The private constructor loads StatConfig and
 * calls StatManager.create before it fetches the database. In the code shown, instances come from
 * InstanceCache.getInstance, which can call that private constructor. Failures are logged instead
 * of thrown: insert returns -1, the deletes return 0, and queryRecords returns the rows it read
 * before the failure.
 */
package cn.alletia.nga.stat.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.alletia.nga.storage.StatDatabase;
import cn.alletia.nga.model.StatConfig;
import cn.alletia.nga.stat.task.StatManager;

import java.util.ArrayList;
import java.util.List;

public class StatDao
{

    private StatDao()
    {
        StatConfig.getInstance().load();
        StatManager.create();
        database = StatManager.getDatabase();
    }

    /**
     * Returns the new row id, or -1 on failure; record.id is not written because the table assigns
     * _id itself.
     */
    public final long insert(StatRecord record)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("data", record.data);
            values.put("priority", record.priority);
            values.put("insert_time", record.insertTime);
            values.put("extend1", record.extend1);
            values.put("extend2", record.extend2);
            long rowId = database.insert(values);
            log.debug("Stat# result: " + rowId);
            return rowId;
        }
        catch (Exception e)
        {
            log.error(e);
        }
        catch (OutOfMemoryError e)
        {
            log.error(e);
        }
        return -1;
    }

    /**
     * selection is the where clause and its ? marks are filled from selectionArgs. A null selection
     * returns every row.
     */
    public final List<StatRecord> queryRecords(String selection, String selectionArgs[])
    {
        List<StatRecord> list = new ArrayList<StatRecord>();
        Cursor cursor = null;
        try
        {
            // Null columns select all six columns in table order, and the index reads below rely
            // on it: _id, data, priority, insert_time, extend1, extend2.
            cursor = database.query(null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    int id = cursor.getInt(0);
                    byte blob[] = cursor.getBlob(1);
                    int priority = cursor.getInt(2);
                    long insertTime = cursor.getLong(3);
	                int extend1 = cursor.getInt(4);
	                String extend2 =  cursor.getString(5);
                    list.add(new StatRecord(id, blob, priority, insertTime, extend1, extend2));
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            log.error(e);
        }
	    finally
	    {
		    // Closed in finally so the cursor is released even when reading a row throws.
		    if (cursor != null) cursor.close();
	    }
        return list;
    }

    /**
     * ids is placed verbatim after "in", so it must be a parenthesised list: (3,7,9) deletes rows
     * 3, 7 and 9. Returns the deleted count, or 0 on error.
     */
    public final int deleteByIds(String ids)
    {
        int count;
        try
        {
            count = database.delete("_id in " + ids, null);
            log.debug("Stat# result: " + count);
        }
        catch (Exception e)
        {
            log.error(e);
            return 0;
        }
        return count;
    }

    /**
     * Deletes rows whose insert_time is strictly less than time. For example, time = 1000 keeps a
     * row stamped 1000. Returns 0 on error.
     */
    public final int deleteBefore(long time)
    {
        int count;
        try
        {
            count = database.delete("insert_time<" + time, null);
        }
        catch (Exception e)
        {
            log.error(e);
            return 0;
        }
        return count;
    }

    private static final cn.ninegame.library.log.core.Logger log = cn.ninegame.library.log.core.Logger.getLogger(StatDao.class.getName());
    private StatDatabase database;

}
