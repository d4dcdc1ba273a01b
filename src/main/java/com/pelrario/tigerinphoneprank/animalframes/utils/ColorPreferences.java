/*
 * Keeps the last picked drawing colour in AppPreferences' file, giving white until one has been
 * set.
 */
package com.pelrario.tigerinphoneprank.animalframes.utils;

import android.content.Context;
import android.graphics.Color;

/** The drawing colour last picked. */
public class ColorPreferences {
    public static int getColor(Context context) {
        return AppPreferences.prefs(context).getInt("draw_color", Color.WHITE);
    }

    public static void setColor(Context context, int color) {
        AppPreferences.prefs(context).edit().putInt("draw_color", color).apply();
    }
}
