/*
 * Wraps one database handle, opened writable once in the constructor, and runs insert, delete and
 * query against the stat table through it.
 */
package cn.alletia.nga.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class StatDatabase
{

    public StatDatabase(Context context)
    {
        helper = new StatDbHelper(context);
        db = helper.getWritableDatabase();
    }

    public final long insert(ContentValues values)
    {
        return db.insert("stat", null, values);
    }

    public final int delete(String whereClause, String whereArgs[])
    {
        return db.delete("stat", whereClause, whereArgs);
    }

    /**
     * Grouping and having are always null here; null columns select every column.
     */
    public final Cursor query(String columns[], String selection, String selectionArgs[], String sortOrder)
    {
        return db.query("stat", columns, selection, selectionArgs, null, null, sortOrder);
    }

    private StatDbHelper helper;
    private SQLiteDatabase db;
}
