package com.pelrario.tigerinphoneprank.animalframes.utils;

public class UriUtils {
    /** The resource id of a "drawable://123" uri. */
    public static int parseDrawableUri(String uri) {
        return Integer.parseInt(uri.substring("drawable://".length()));
    }
}
