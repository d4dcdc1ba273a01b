/*
 * Reads and writes the frame editor's settings in one private preferences file, which
 * ColorPreferences shares through prefs.
 */
package com.pelrario.tigerinphoneprank.animalframes.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The frame editor's stored brush size and text-art defaults. */
public class AppPreferences {
    /**
     * Package-private so ColorPreferences stores its colour in this same file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("animalframes", Context.MODE_PRIVATE);
    }

    public static int getBrushSize(Context context) {
        // Ten is returned until a size has been stored.
        return prefs(context).getInt("brush_size", 10);
    }

    public static void setBrushSize(Context context, int size) {
        // apply writes in the background, so a failed write is not reported to the caller.
        prefs(context).edit().putInt("brush_size", size).apply();
    }

    public static void setDefaultText(Context context, String text) {
        prefs(context).edit().putString("default_text", text).apply();
    }

    public static void setColorIndex(Context context, int index) {
        prefs(context).edit().putInt("color_index", index).apply();
    }

    public static void setStyleIndex(Context context, int index) {
        prefs(context).edit().putInt("style_index", index).apply();
    }
}
