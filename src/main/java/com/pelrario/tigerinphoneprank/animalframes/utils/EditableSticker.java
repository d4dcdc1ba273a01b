package com.pelrario.tigerinphoneprank.animalframes.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A photo in a frame spot (or a collage item), or a spot overlay of the frame (not movable, drawn
 * with the view's eraser paint so it cuts the spot shape out of the frame).
 */
public class EditableSticker extends Sticker {
    private RectF spotRect;
    private String path;
    private boolean drawBorder;
    private final Paint borderPaint = new Paint();

    public EditableSticker(Bitmap bitmap, Resources r) {
        super(bitmap, r);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3 * r.getDisplayMetrics().density);
    }

    /** Back to the screen centre at the bitmap's own size. */
    public void resetBounds(Resources r) {
        placeAtScreenCentre(r);
    }

    /** Fills the rect, exactly when it is a frame overlay, else keeping the bitmap's aspect. */
    public void updateBounds(Resources r, RectF rect, boolean overlay) {
        place(rect, overlay);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (drawBorder) {
            canvas.save();
            canvas.rotate(rotation * 360, centerX, centerY);
            canvas.drawRect(bounds(), borderPaint);
            canvas.restore();
        }
    }

    public float getRectLeft() { return bounds().left; }
    public float getRectTop() { return bounds().top; }
    public float getRectRight() { return bounds().right; }
    public float getRectBottom() { return bounds().bottom; }

    public void setMovable(boolean movable) { this.movable = movable; }
    public void setZoomable(boolean zoomable) { this.zoomable = zoomable; }
    public void setDrawBorder(boolean drawBorder) { this.drawBorder = drawBorder; }
    public void setPaint(Paint paint) { this.paint = paint; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    /** The spot the photo was put in, in frame coordinates. */
    public void setSpotRect(RectF spotRect) { this.spotRect = spotRect; }
    public void setPath(String path) { this.path = path; }

    /** Where an item is and how it is scaled and turned, read and written by the drag helper. */
    public static class ItemInfoSink {
        float centerX, centerY, scale, scaleX, scaleY, angle;
        boolean updateScale, updateScaleXY, updateAngle;

        public void setItemInfo(float centerX, float centerY, boolean updateScale, float scale,
                                boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }
    }
}
