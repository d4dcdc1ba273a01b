package com.pelrario.tigerinphoneprank.animalframes.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A bitmap placed on the draw view: centre, per-axis scale and rotation (a fraction of a turn).
 * The three sticker kinds share this; it starts at the screen centre at its own size.
 */
public abstract class Sticker {
    Bitmap bitmap;
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    float centerX, centerY, scaleX = 1, scaleY = 1, rotation;
    boolean movable = true, zoomable = true, marked;

    Sticker(Bitmap bitmap, Resources r) {
        this.bitmap = bitmap;
        placeAtScreenCentre(r);
    }

    /** At its own size, unturned, centred at (x, y). */
    void placeAt(float x, float y) {
        centerX = x;
        centerY = y;
        scaleX = scaleY = 1;
        rotation = 0;
    }

    void placeAtScreenCentre(Resources r) {
        placeAt(r.getDisplayMetrics().widthPixels / 2f, r.getDisplayMetrics().heightPixels / 2f);
    }

    /** Fills the rect: exactly on both axes, or with the bitmap's own aspect ratio inside it. */
    void place(RectF rect, boolean exact) {
        centerX = rect.centerX();
        centerY = rect.centerY();
        scaleX = rect.width() / bitmap.getWidth();
        scaleY = rect.height() / bitmap.getHeight();
        if (!exact) scaleX = scaleY = Math.min(scaleX, scaleY);
        rotation = 0;
    }

    RectF bounds() {
        float w = bitmap.getWidth() * scaleX / 2, h = bitmap.getHeight() * scaleY / 2;
        return new RectF(centerX - w, centerY - h, centerX + w, centerY + h);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation * 360, centerX, centerY);
        canvas.drawBitmap(bitmap, null, bounds(), paint);
        canvas.restore();
    }

    public boolean contains(float x, float y) {
        float[] p = {x, y};
        Matrix m = new Matrix();
        m.setRotate(-rotation * 360, centerX, centerY);
        m.mapPoints(p);
        return bounds().contains(p[0], p[1]);
    }

    /** Takes the position, scale and angle the drag helper worked out; false if not movable. */
    public boolean applyTransform(EditableSticker.ItemInfoSink info) {
        if (!movable) return false;
        centerX = info.centerX;
        centerY = info.centerY;
        if (zoomable && info.updateScaleXY) {
            scaleX = info.scaleX;
            scaleY = info.scaleY;
        } else if (zoomable && info.updateScale) {
            float factor = info.scale / ((scaleX + scaleY) / 2);
            scaleX *= factor;
            scaleY *= factor;
        }
        if (info.updateAngle) rotation = info.angle;
        marked = true;
        return true;
    }

    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getRotation() { return rotation; }
}
