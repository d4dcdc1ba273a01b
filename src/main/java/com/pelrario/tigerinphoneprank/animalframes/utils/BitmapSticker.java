package com.pelrario.tigerinphoneprank.animalframes.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** A sticker or text-art image drawn above the frame. */
public class BitmapSticker extends Sticker {
    public BitmapSticker(Bitmap bitmap, Resources r) {
        super(bitmap, r);
    }

    /** Puts the sticker at its own size with its top-left corner at {x, y}. */
    public void load(Resources r, int[] position) {
        placeAt(position[0] + bitmap.getWidth() / 2f, position[1] + bitmap.getHeight() / 2f);
    }

    /** True once the user has moved, scaled or turned it. */
    public boolean isMarked() {
        return marked;
    }
}
