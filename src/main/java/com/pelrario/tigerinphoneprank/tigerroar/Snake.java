/*
 * Animates one sprite inside a fixed bounds rectangle: each draw call moves it by a velocity,
 * steps through source rectangles of a shared bitmap sheet, and paints the current frame rotated
 * about its own center. Construction sizes the sprite against the bounds and places it through
 * RoarGeometry: centered in prank mode, at a given start point for size index 10, or off an edge
 * with an inward velocity. In prank mode the last frame halts the animation, reports a hit to the
 * listener and fades the paint out until done is set. restart freezes the sprite and posts a
 * message that sets done two seconds later.
 */
package com.pelrario.tigerinphoneprank.tigerroar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelrario.tigerinphoneprank.prefs.HitListener;

import java.util.List;

public class Snake {

    /**
     * Frame index that restart returns to; the constructors set it to the frame count they are
     * given.
     */
    private int startFrame = -1;
    private int frameCount;
    /**
     * Source rectangles inside the bitmap passed to draw; the first one fixes the sprite's aspect
     * ratio.
     */
    private List<Rect> frames;
    /**
     * Drawing area from (0,0) to the given maximum width and height, used for sizing and
     * placement.
     */
    private RectF bounds;
    private PointF velocity = new PointF();

    private RectF rect;

    private float rotation;
    private int frameIndex;
    float scale = 1f;
    private boolean stopped = false;
    private boolean done;
    private boolean prank;
    private HitListener listener;
    private boolean game;
    private int startX;
    private int startY;
    private boolean wallpaper;
    private float speed;
    private final int sizeIndex;
    public int side;

    private Paint paint = new Paint();
    /**
     * Handles the delayed message posted by restart, on the thread that created this object, by
     * setting done.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            done = true;
            return true;
        }
    });

    /**
     * Takes an explicit start point, which only the sizeIndex 10 placement uses; the wallpaper
     * flag stays false.
     */
    public Snake(List<Rect> frames, float maxWidth, float maxHeight, int sizeIndex, int
            frameCount, boolean game, float speed, boolean prank, int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
        this.prank = prank;
        this.speed = speed;
        this.game = game;
        this.frameCount = frameCount;
        this.sizeIndex = sizeIndex;
        bounds = new RectF(0, 0, maxWidth, maxHeight);
        startFrame = frameCount;
        this.frames = frames;
        rect = new RectF(0, 0, scale * frames.get(0).
                width(), scale * frames.get(0).
                height());
        setup();
        initState();
        initDefaults();
    }


    /**
     * No start point is given here, so startX and startY stay 0.
     */
    public Snake(List<Rect> frames, float maxWidth, float maxHeight, int sizeIndex, int
            frameCount, boolean game, float speed, boolean prank, boolean lwp) {
        this.wallpaper = lwp;
        this.prank = prank;
        this.speed = speed;
        this.game = game;
        this.frameCount = frameCount;
        this.sizeIndex = sizeIndex;
        bounds = new RectF(0, 0, maxWidth, maxHeight);
        startFrame = frameCount;
        this.frames = frames;
        rect = new RectF(0, 0, scale * frames.get(0).
                width(), scale * frames.get(0).
                height());
        setup();
        initState();
        initDefaults();
    }

    private void initDefaults() {

    }

    public RectF getRect() {
        return rect;
    }

    public void setVelocity(PointF v) {
        velocity = v;
    }

    public void setListener(HitListener listener) {
        this.listener = listener;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Picks the entry side, resizes, then places the sprite; resize must come first because
     * placement uses the final rect size.
     */
    private void setup() {

        Log.v("KM", "isGame= " + game + ", isLWP= " + wallpaper + ", isPrank= " + prank);

        if (game) {
            if (sizeIndex == 10)
                side = RoarGeometry.getBottomSide();
            else
                side = RoarGeometry.getTopSide();
        } else {
            if (wallpaper)
                side = RoarGeometry.getRightSide();
            else
                side = RoarGeometry.getRightSide();
        }

        resize();

        if (prank) {
            rect.offsetTo(bounds.centerX() - rect.centerX(), bounds.centerY() - rect.centerY());
        } else {
            // Size index 10 spawns at the start point and always moves straight up at the given
            // speed, replacing the computed velocity.
            if (sizeIndex == 10) {
                rect = RoarGeometry.moveCenterTo(rect, startX, startY);
                velocity = RoarGeometry.spawnVelocity(side, speed, rect, bounds);
                velocity.x = 0f;
                velocity.y = -speed;
            } else {
                rect = RoarGeometry.placeOffscreen(rect, side, bounds);
                velocity = RoarGeometry.spawnVelocity(side, speed, rect, bounds);

                // Wallpaper sprites move only horizontally and, below, are never rotated.
                if (wallpaper)
                    velocity.y = 0f;
            }

            if (wallpaper) {
                rotation = 0f;
            } else {
                // Other sprites are turned to face their direction of travel.
                rotation = RoarGeometry.angleFromVector(velocity);
            }

            Log.e("rect", rect.toString());
        }
    }

    /**
     * Width comes from the bounds height, and height keeps the first frame's ratio. Example:
     * bounds height 1000, sizeIndex 1 and a 200x100 frame give 300 wide by 150 high. Index 10
     * keeps the frame's own width; prank mode stretches to the full bounds width.
     */
    private void resize() {
        float newWidth;

        switch (sizeIndex) {
            case 10:
                newWidth = rect.width();
                break;
            case 0:
                newWidth = bounds.height() * .4f;
                break;
            case 1:
                newWidth = bounds.height() * .3f;
                break;
            case 2:
                newWidth = bounds.height() * .2f;
                break;
            default:
                newWidth = bounds.height() * .4f;
        }

        if (prank)
            newWidth = bounds.width();

        float wRatio = (rect.height() / rect.width());
        Log.v("KM", "Scale factor = " + wRatio + ", mSnakeSizeIndex=" + sizeIndex + ", newWidth=" + newWidth);
        rect.set(0, 0, scale * newWidth, newWidth * wRatio * scale);
    }

    private void initState() {


    }

    private void advance() {
        rect.offset(velocity.x, velocity.y);

        // On the last frame a prank stops and calls the listener; because the index is no longer
        // reset, this repeats on every later draw.
        if (frameIndex == frameCount - 1) {
            if (prank) {
                stopped = true;
                if (listener != null)
                    listener.onTigerTouched(1);
            }

            // Fade out once the prank animation has finished
            if (prank && stopped) {
                // Paint alpha starts at 255, so it steps 225, 195 and on down to 15; the ninth
                // fade step goes negative and sets done.
                float alpha = paint.getAlpha() - 30;
                if (alpha >= 0) {
                    paint.setAlpha((int) alpha);
                }

                if (alpha < 0)
                    done = true;

                Log.e("km", "alpha " + alpha);

            }

            // A stopped sprite keeps showing its last frame; otherwise the loop wraps back to
            // frame 0.
            if (stopped)
                return;
            frameIndex = 0;
        } else {
            frameIndex++;
        }
    }

    /**
     * Advances before drawing, so each call is one animation tick; the bitmap must contain every
     * rectangle in frames.
     */
    public void draw(Canvas canvas, Bitmap bitmap) {
        advance();

        canvas.save();
        // Rotating around the rect center turns the sprite in place; save and restore keep the
        // rotation from affecting later drawing.
        canvas.rotate(rotation, rect.centerX(), rect.centerY());
        canvas.drawBitmap(bitmap, frames.get(frameIndex), rect, paint);
        canvas.restore();
    }

    public boolean getStopped() {
        return stopped;
    }

    public void restart(boolean stopped) {
        this.stopped = stopped;
        // Zeroes the velocity object in place, so a PointF passed to setVelocity is changed too.
        velocity.x = 0;
        velocity.y = 0;
        frameIndex = startFrame;
        // Frame count becomes the full list size, replacing the value given to the constructor.
        frameCount = frames.size();

        // Marks the snake as done after two seconds
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    public boolean getDone() {
        return done;
    }

    public void setDone(boolean v) {
        done = v;
    }
}
