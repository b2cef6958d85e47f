/*
 * Opens nmall_provider.db at schema version 6 and creates the stat table when the file is first
 * created.
 */
package cn.alletia.nga.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class StatDbHelper extends SQLiteOpenHelper
{

    public StatDbHelper(Context context)
    {
        super(context, "nmall_provider.db", null, 6);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        // The column order here is the order StatDao reads by index, so adding or moving columns
        // shifts those reads.
        db.execSQL("CREATE TABLE IF NOT EXISTS stat(_id integer primary key AUTOINCREMENT,data blob,priority int,insert_time long,extend1 int,extend2 text)");
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * No steps run here, so a database from an older version keeps its schema unchanged.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
