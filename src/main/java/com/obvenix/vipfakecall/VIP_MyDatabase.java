package com.obvenix.vipfakecall;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database of scheduled calls, one row each, keyed by its id.
 */
//---------------------------------------------------------------------------------------------------
public class VIP_MyDatabase extends SQLiteOpenHelper
//===================================================================================================
{
    public VIP_MyDatabase(Context context, SQLiteDatabase.CursorFactory factory)
    {
        super(context, "vip_calls.db", factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE alarms (id INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Removes the scheduled call with this id; an id with no row changes nothing.
     */
    public void deleteAlarm(int id)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("alarms", "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }
}
