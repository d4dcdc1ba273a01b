package com.pelrario.tigerinphoneprank.animalframes.utils;

import android.net.Uri;

import java.io.File;

public class CustomProvider {
    /** A content uri naming a saved file, for change notifications. */
    public static Uri getUriForFile(File file) {
        return new Uri.Builder().scheme("content").authority("com.pelrario.tigerinphoneprank.files")
                .path(file.getAbsolutePath()).build();
    }
}
