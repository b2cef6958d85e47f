package cn.alletia.nga.stat.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.alletia.nga.storage.StatDatabase;
import cn.alletia.nga.model.StatConfig;
import cn.alletia.nga.stat.task.StatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the stat table. It is built through InstanceCache, which calls the private
 * constructor.
 */
public class StatDao
{

    /**
     * Config and StatManager are set up first because the database handle comes from StatManager.
     */
    private StatDao()
    {
        StatConfig.getInstance().load();
        StatManager.create();
        database = StatManager.getDatabase();
    }

    /**
     * Returns the new row id, or -1 on failure or out of memory. Errors are logged and never
     * thrown.
     */
    public final long insert(StatRecord StatRecord)
    {
        try
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("data", StatRecord.data);
            contentvalues.put("priority", Integer.valueOf(StatRecord.priority));
            contentvalues.put("insert_time", Long.valueOf(StatRecord.insertTime));
            contentvalues.put("extend1", Integer.valueOf(StatRecord.extend1));
            contentvalues.put("extend2", StatRecord.extend2);
            long l = database.insert(contentvalues);
            log.debug((new StringBuilder("Stat# result: ")).append(l).toString(), new Object[0]);
            return l;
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
     * s is the where clause and its ? marks are filled from selectionArgs. A null s returns every
     * row.
     */
    public final List<StatRecord> queryRecords(String s, String selectionArgs[])
    {
        List<StatRecord> list;
	    Cursor cursor;
        list = new ArrayList<StatRecord>();
        cursor = null;
        try
        {
            cursor = database.query(null, s, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    // Columns are read by position, so this order must match the table: _id, data,
                    // priority, insert_time, extend1, extend2.
                    int i = cursor.getInt(0);
                    byte blob[] = cursor.getBlob(1);
                    int j = cursor.getInt(2);
                    long l = cursor.getLong(3);
	                int extend1 = cursor.getInt(4);
	                String extend2 =  cursor.getString(5);
                    list.add(new StatRecord(i, blob, j, l, extend1, extend2));
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            // On error the list keeps the rows read so far and is never null.
            log.error(e);
        }
	    finally
	    {
		    // The cursor is closed on every path.
		    if (cursor != null) cursor.close();
	    }
        return list;
    }

    /**
     * Returns the number of rows deleted, or 0 on error.
     */
    public final int deleteByIds(String s)
    {
        int i;
        try
        {
            i = database.delete((new StringBuilder()).append("_id in ").append(s).toString(), null);
            log.debug((new StringBuilder("Stat# result: ")).append(i).toString(), new Object[0]);
        }
        catch (Exception e)
        {
            log.error(e);
            return 0;
        }
        return i;
    }

    /**
     * Deletes rows whose insert_time is strictly less than l. For example, l = 1000 keeps a row
     * stamped 1000. Returns 0 on error.
     */
    public final int deleteBefore(long l)
    {
        int i;
        try
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append((new StringBuilder("insert_time<")).append(l).toString());
            i = database.delete(stringbuilder.toString(), null);
        }
        catch (Exception e)
        {
            log.error(e);
            return 0;
        }
        return i;
    }

    private static final cn.ninegame.library.log.core.Logger log = cn.ninegame.library.log.core.Logger.getLogger(StatDao.class.getName());
    private StatDatabase database;

}
