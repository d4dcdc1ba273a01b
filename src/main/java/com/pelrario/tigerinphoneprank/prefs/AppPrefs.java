/*
 * Reads and writes the app's settings in one private SharedPreferences file named after the
 * app_name string resource. Each getter supplies its own default when its key has never been
 * written, and each setter saves with commit, which blocks until the value is stored. setHissing
 * and setHissingEnabled write the same "hissing" key, but isHissing defaults to false and
 * isHissingEnabled to true, so the two readers differ only until that key is first written.
 */
package com.pelrario.tigerinphoneprank.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrario.tigerinphoneprank.R;

public class AppPrefs {

    /**
     * Speed level, 1 when unset; RoarService.loadDisplayMetrics turns it into a hit threshold, so
     * the default of 1 gives a threshold of 30 there.
     */
    public static int getSpeed(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("speed", 1);

    }

    /**
     * Size level, 2 when unset; RoarService copies it into its static size field before each
     * overlay is shown.
     */
    public static int getSize(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("size", 2);

    }

    public static void setHissing(Context context, boolean isOn) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hissing", isOn);
        editor.commit();

    }

    /**
     * Reads the shared "hissing" key but falls back to false, unlike isHissingEnabled.
     */
    public static boolean isHissing(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean("hissing", false);

    }

    public static void setNotification(Context context, boolean isOn) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notification", isOn);
        editor.commit();


    }

    /**
     * Defaults to true, so both services post their tap-to-stop notification unless this has been
     * switched off.
     */
    public static boolean isNotification(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean("notification", true);

    }

    public static void setDirection(Context context, int direction) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("direction", direction);
        editor.commit();


    }

    /**
     * Returns -1 when no direction has ever been stored.
     */
    public static int getDirection(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("direction", -1);

    }

    public static void setRoarDelayTime(Context context, int delayTime) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("roar_delay_time", delayTime);
        editor.commit();


    }

    /**
     * Delay in milliseconds, because RoarService passes it straight to Handler.postDelayed; the
     * default 30000 means the tiger appears 30 seconds after the start action.
     */
    public static int getRoarDelayTime(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("roar_delay_time", 30000);

    }


    public static void setHissingEnabled(Context context, boolean isOn) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hissing", isOn);
        editor.commit();

    }

    /**
     * RoarService plays the roar only when this is true; it defaults to true, so sound is on until
     * turned off.
     */
    public static boolean isHissingEnabled(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean("hissing", true);

    }

    public static void setGameSound(Context context, boolean isOn) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("gamesound", isOn);
        editor.commit();


    }

    public static boolean isGameSound(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean("gamesound", true);

    }

    /**
     * True until setGameHelpDialogVisible stores false.
     */
    public static boolean isGameHelpDialogVisible(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean("gamehelpdialogvisibility", true);

    }

    public static void setGameHelpDialogVisible(Context context, boolean isVisible) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("gamehelpdialogvisibility", isVisible);
        editor.commit();


    }


}
