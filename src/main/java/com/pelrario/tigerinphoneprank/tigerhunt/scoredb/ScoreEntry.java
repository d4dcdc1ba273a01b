/*
 * Holds one score row: the numeric score and its time text, filled through setters by
 * ScoreDatabase.
 */
package com.pelrario.tigerinphoneprank.tigerhunt.scoredb;

public class ScoreEntry {


    private long score;
    /**
     * Stays null on entries returned by getHighScore.
     */
    private String timeDate;

    public long getScore() {
        return score;
    }

    public String getTimeDate() {
        return timeDate;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setTimeDate(String timeDate) {
        this.timeDate = timeDate;
    }
}
