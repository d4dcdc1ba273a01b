/*
 * A sticker holding rendered text that can be fitted into a rectangle.
 */
package com.pelrario.tigerinphoneprank.animalframes.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

/** A rendered text drawn above the frame. */
public class TextSticker extends BitmapSticker {
    public TextSticker(Bitmap bitmap, Resources r) {
        super(bitmap, r);
    }

    /**
     * Centres it in the rect, unturned and uniformly scaled to fit inside.
     */
    public void updateBounds(Resources r, RectF rect) {
        place(rect, false);
    }
}
