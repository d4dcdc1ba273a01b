package com.pelrario.tigerinphoneprank.animalframes.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/** A button drawn over a frame spot, centred at (x, y) at the bitmap's size times scale. */
public class ButtonItem {
    public int position;
    public int count;
    public boolean hidden;
    public RectF bounds;
    private final Bitmap bitmap;

    public ButtonItem(Bitmap bitmap, float x, float y, float scale) {
        this.bitmap = bitmap;
        float w = bitmap.getWidth() * scale / 2, h = bitmap.getHeight() * scale / 2;
        bounds = new RectF(x - w, y - h, x + w, y + h);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, bounds, null);
    }

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }
}
