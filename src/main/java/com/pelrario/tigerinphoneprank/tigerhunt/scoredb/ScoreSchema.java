/*
 * Holds the SQL that creates the single score table.
 */
package com.pelrario.tigerinphoneprank.tigerhunt.scoredb;

public class ScoreSchema {




    /**
     * IF NOT EXISTS makes rerunning this harmless; under SQLite's type rules both declared types
     * get NUMERIC affinity.
     */
    public static String createTableSql =   "CREATE TABLE IF NOT EXISTS  scoreTable(score long , time_date String);";





}
