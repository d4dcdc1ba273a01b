/*
 * Creates and opens the score database for ScoreDatabase: onCreate runs the schema SQL when the
 * file is first made, and onUpgrade does nothing. The two database getters only log before handing
 * off to SQLiteOpenHelper.
 */
package com.pelrario.tigerinphoneprank.tigerhunt.scoredb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ScoreDbHelper extends SQLiteOpenHelper{

    public ScoreDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        // The factory argument is dropped and null is passed instead, so the default cursor
        // factory is always used.
        super(context,name,null,version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DatabaseHelper","OnCreate");
        // SQLiteOpenHelper calls this only when the database file does not exist yet.
        db.execSQL(ScoreSchema.createTableSql);
    }

    /**
     * ScoreDatabase opens version 1, so this runs only if that version number is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        Log.i("DatabaseHelper","In getReadableDatabase method");
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        Log.i("DatabaseHelper","In getWritableDatabase method");
        return super.getWritableDatabase();
    }
}
