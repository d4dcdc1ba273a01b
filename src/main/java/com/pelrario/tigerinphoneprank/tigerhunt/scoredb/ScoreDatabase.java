/*
 * Stores game scores in a local SQLite file and reads them back as ScoreEntry objects. getInstance
 * builds one shared instance on its first call. That instance opens the database through
 * ScoreDbHelper and keeps one writable handle for as long as it exists. insertScore stamps each
 * score with the current local time as text. getAllScores returns every row sorted from the
 * highest score down, and getHighScore scans all rows for the largest score. Both readers go
 * through runQuery and close their cursor before returning.
 */
package com.pelrario.tigerinphoneprank.tigerhunt.scoredb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScoreDatabase {



    /**
     * Created lazily by getInstance; the Context passed on that first call is the one kept.
     */
    private static ScoreDatabase instance;
    private SQLiteDatabase database;
    private Context context;

    private ScoreDatabase(Context context){
        Log.i("DatabaseHandler","In ctr");
        this.context = context;
        // Opens the file "score.db" at version 1; ScoreDbHelper creates the table the first time
        // the file is made.
        SQLiteOpenHelper helper = new ScoreDbHelper(this.context,"score.db",null,1);
        database = helper.getWritableDatabase();
    }

    public static ScoreDatabase getInstance(Context context){

        // Once an instance exists, later calls return it and ignore their context argument.
        if (instance == null){
            Log.i("DatabaseHandler","Database handler is null");
            instance = new ScoreDatabase(context);

        }

        return instance;
    }


    public long insertScore(long score){

        Calendar calendar = Calendar.getInstance();
        // The time is stored as display text in the device's default locale and time zone, not as
        // a number.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        String TimeDate = dateFormat.format(calendar.getTime());
        ContentValues values = new ContentValues();
        values.put("score",score);
        values.put("time_date",TimeDate);

        // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails.
        return database.insert("scoreTable",null,values);
    }

    public List<ScoreEntry> getAllScores(){

        List<ScoreEntry> ScoreEntries = new ArrayList<>();

        // ORDER BY score DESC puts the highest score first; an empty table gives an empty list,
        // not null.
        Cursor cursor = runQuery("Select * from scoreTable ORDER BY score DESC");

        if (cursor != null){

            if (cursor.moveToFirst()){

                do {

                    long score = cursor.getLong(cursor.getColumnIndex("score"));
                    String timeDate = cursor.getString(cursor.getColumnIndex("time_date"));
                    ScoreEntry scoreEntry = new ScoreEntry();
                    scoreEntry.setScore(score);
                    scoreEntry.setTimeDate(timeDate);
                    ScoreEntries.add(scoreEntry);

                }while(cursor.moveToNext());

            }

            cursor.close();


        }


        return ScoreEntries;
    }


    public ScoreEntry getHighScore(){

        // Starting from 0 means an empty table, or one holding only scores of 0 or below, yields a
        // high score of 0.
        long highScore = 0;
        Cursor cursor = runQuery("Select * from scoreTable");
        if (cursor != null){

            if (cursor.moveToFirst()){

                do {
                    long score = cursor.getLong(cursor.getColumnIndex("score"));

                    if (score > highScore){
                        highScore = score;
                    }

                }while(cursor.moveToNext());

            }

            cursor.close();


        }

        // Only the score is set, so timeDate stays null on the returned entry.
        ScoreEntry scoreEntry= new ScoreEntry();
        scoreEntry.setScore(highScore);

        return scoreEntry;

    }


    /**
     * The SQL runs with no bind arguments, so callers pass a complete statement; the caller owns
     * the returned cursor and must close it.
     */
    public Cursor runQuery(String sql){
        Log.i("DatabaseHandler",sql);
        return database.rawQuery(sql,null);
    }
}
