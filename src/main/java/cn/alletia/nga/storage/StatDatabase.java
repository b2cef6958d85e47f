package cn.alletia.nga.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class StatDatabase
{

    /**
     * The writable database opens here, so any open or create failure surfaces in this
     * constructor.
     */
    public StatDatabase(Context context)
    {
        helper = new StatDbHelper(context);
        db = helper.getWritableDatabase();
    }

    public final long insert(ContentValues contentvalues)
    {
        return db.insert("stat", null, contentvalues);
    }

    public final int delete(String s, String whereArgs[])
    {
        return db.delete("stat", s, whereArgs);
    }

    public final Cursor query(String columns[], String s, String selectionArgs[], String sortOrder)
    {
        return db.query("stat", columns, s, selectionArgs, null, null, sortOrder);
    }

    private StatDbHelper helper;
    private SQLiteDatabase db;
}
