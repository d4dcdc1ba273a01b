package com.pelrario.tigerinphoneprank.tigerhunt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.prefs.AppPrefs;
import com.pelrario.tigerinphoneprank.prefs.HitListener;
import com.pelrario.tigerinphoneprank.tigerroar.RoarGeometry;
import com.pelrario.tigerinphoneprank.tigerroar.Snake;

import java.util.ArrayList;
import java.util.List;

/**
 * One round of the shooting game. It spawns tigers, launches arrows from vertical swipes, and
 * reports hits, remaining counts and the end to a HitListener. The owner drives it by calling draw
 * each frame.
 */
public class HuntGame {

    private Bitmap tigerBitmap;
    private int tigersLeft = 100;
    private int arrowsLeft = 100;

    private RectF bounds;
    private int spawnCount = 0;
    private int spawnLimit = 5;
    private List<Rect> tigerFrames = new ArrayList<>();
    private List<Rect> arrowFrames = new ArrayList<>();
    private List<Snake> tigers = new ArrayList<>();
    private List<Snake> arrows = new ArrayList<>();
    private Bitmap arrowBitmap;
    private Context context;
    private MediaPlayer launchSound;
    private MediaPlayer hitSound;
    private int tigerFrameCount = -1;
    private PointF touchStart;
    private long touchTime;
    private HitListener listener;
    private boolean practiceMode;
    private boolean typeGame;

    /**
     * Speed given to newly spawned tigers and arrows; it grows every few seconds while the game runs.
     */
    private float speedFactor = 8;

    private boolean running = true;

    /**
     * Reposts itself every 5 s, paused or not, until release. While running, each tick adds 1 to speedFactor and
     * allows one more tiger on screen at a time. Example: speedFactor goes from 8 to 11 after
     * three ticks.
     */
    private Handler tickHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message message) {
            if (running) {
                speedFactor = speedFactor + 1;
                addSpawnLimit(1);
            }
            tickHandler.sendEmptyMessageDelayed(0, 5000);
            return true;
        }
    });

    public HuntGame() {
    }

    public HuntGame(final boolean typeGame) {
    }

    /**
     * Set the listener before calling this, so it receives the starting counts. typeGame and
     * practiceMode both start with one tiger at a time, but only typeGame starts the tick, first
     * after 500 ms. cols and rows give the tiger sheet grid, and frameCount is handed to every tiger.
     */
    public void start(final Context context, final int tigerSheetId, final int widthPixels, final int heightPixels,
                      final int cols, final int rows, final int frameCount, final boolean typeGame, final boolean practiceMode) {
        this.practiceMode = practiceMode;
        this.typeGame = typeGame;
        if (this.typeGame) {
            spawnLimit = 1;
            tickHandler.sendEmptyMessageDelayed(0, 500);
        }
        this.context = context;
        bounds = new RectF(0, 0, widthPixels, heightPixels);
        tigerFrameCount = frameCount;
        loadTigerFrames(context, tigerSheetId, cols, rows);
        loadArrowFrames(context, R.drawable.arrow, 1, 1);
        if (practiceMode) {
            spawnLimit = 1;
        }
        launchSound = MediaPlayer.create(context, R.raw.sb_blast);
        hitSound = MediaPlayer.create(context, R.raw.sb_mdestr);
        spawnTiger();
        if (listener != null) {
            listener.onArrowsLeft(arrowsLeft);
            listener.onTigersLeft(tigersLeft);
        }
    }

    /**
     * The game advances once per painted frame, so the frame rate sets its pace.
     */
    public void draw(final Canvas canvas) {
        updateGame();
        for (int i = 0; i < tigers.size(); i++) {
            tigers.get(i).draw(canvas, tigerBitmap);

        }
        for (int i = 0; i < arrows.size(); i++) {
            arrows.get(i).draw(canvas, arrowBitmap);
            Log.e("arrow", arrows.get(i).getRect().centerX() + " " + arrows.get(i).getRect().centerY());
        }
    }

    private void updateGame() {
        advanceGame();
    }

    public void addSpawnLimit(final int value) {
        spawnLimit = spawnLimit + value;
    }

    /**
     * End checks come first, and running out of arrows wins over running out of tigers. Both return
     * early on every later call, so the listener hears the same end each frame until drawing
     * stops.
     */
    public void advanceGame() {
        if (arrowsLeft <= 0) {
            if (listener != null)
                listener.onRoarFinished();
            return;
        }
        if (tigersLeft <= 0) {
            if (listener != null)
                listener.onAllTigersHit();
            return;
        }
        // A hit scores 1 and spawns a replacement at once, in addition to the refill below.
        if (RoarGeometry.collideSprites(tigers, arrows)) {
            if (listener != null) {
                listener.onTigerTouched(1);
                tigersLeft--;
                listener.onTigersLeft(tigersLeft);
            }
            spawnTiger();
            playHitSound();
        }
        // Remove any tigers leaving the frame
        if (RoarGeometry.removeLeavingSprite(bounds, tigers)) {
            // A tiger escaping the frame ends the game the same way as running out of arrows.
            if (listener != null)
                listener.onRoarFinished();
            return;
        }

        // Remove any arrows leaving the frame
        RoarGeometry.removeLeavingSprite(bounds, arrows);

        // Remove finished sprites
        RoarGeometry.removeFinishedSprite(tigers);

        // Spawn a new tiger if necessary
        if (tigers.size() < spawnLimit) {
            // Adds at most one tiger per frame until spawnLimit are on screen.
            spawnTiger();
        }

        // Remove finished sprites
        RoarGeometry.removeFinishedSprite(arrows);

    }

    private void playHitSound() {

        if (hitSound != null) {
            if (AppPrefs.isGameSound(context))
                hitSound.start();

        }
    }

    /**
     * A launch needs a vertical move of over 50 px finished within 1000 ms; other swipes are
     * ignored. The arrow starts at the lift-off x on the bottom edge.
     */
    public boolean handleTouch(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStart = new PointF(event.getX(), event.getY());
            touchTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            final long duration = System.currentTimeMillis() - touchTime;
            final PointF touchEnd = new PointF(event.getX(), event.getY());
            final float deltaY = Math.abs(touchStart.y - touchEnd.y);
            if (duration < 1000 && deltaY > 50) {
                launchArrow(event.getX(), bounds.bottom, duration, touchStart, touchEnd);
            }
        }
        return true;
    }

    private void spawnTiger() {
        // No more than 100 tigers are spawned over the whole game. Before start, bounds is null
        // and nothing spawns.
        if (100 > spawnCount && bounds != null && tigerFrames != null && tigerFrames.size() > 0) {
            final Snake newSnake = new Snake(tigerFrames, bounds.width(), bounds.height(), 2, tigerFrameCount, typeGame, speedFactor, practiceMode, false);
            tigers.add(newSnake);
            spawnCount++;
        }
    }

    /**
     * @param x          , x-position of launch start
     * @param y          , y-position of launch start
     * @param duration   , duration of touch
     * @param touchStart , start-point of touch
     * @param touchEnd   , end-point of touch
     */
    private void launchArrow(final float x, final float y, final long duration, final PointF touchStart, final PointF touchEnd) {
        if (bounds != null && arrowFrames != null && arrowFrames.size() > 0) {

            final long maxDuration = 2000;
            // The long division drops the fraction before scaling. A duration under 1000 ms gives
            // a multiplier of 10 to 20. For example, 300 ms gives (2000 - 300) / 100 = 17, and 17
            // times speedFactor 8 is 136.
            final float arrowSpeed = speedFactor * ((maxDuration - duration) / 100);
            final Snake newArrow = new Snake(arrowFrames, bounds.width(), bounds.height(), 10, 1,typeGame, arrowSpeed, practiceMode, (int) x, (int)y);
            // The angle is measured from the end of the swipe to its start.
            newArrow.setRotation((float) RoarGeometry.angleBetween(touchEnd, touchStart));
            newArrow.setVelocity(RoarGeometry.velocity(duration, touchStart, touchEnd));
            arrows.add(newArrow);

            playLaunchSound();
            // Only an arrow that was actually created uses up a count.
            arrowsLeft--;
            if (listener != null)
                listener.onArrowsLeft(arrowsLeft);
        }
    }

    private void playLaunchSound() {
        if (launchSound != null) {
            if (AppPrefs.isGameSound(context))
                launchSound.start();

        }
    }


    /**
     * Stops the tick, releases both sounds, clears all sprites and recycles both bitmaps, so the
     * instance must not be drawn afterwards.
     */
    public void release() {
        tickHandler.removeMessages(0);
        if (launchSound != null) {
            launchSound.release();
        }
        if (hitSound != null) {
            hitSound.release();
        }
        if (tigers != null) {
            tigers.clear();
        }
        if (tigerFrames != null) {
            tigerFrames.clear();
        }
        if (arrows != null) {
            arrows.clear();
        }
        if (arrowFrames != null) {
            arrowFrames.clear();
        }
        if (tigerBitmap != null && !tigerBitmap.isRecycled()) {
            tigerBitmap.recycle();
        }
        if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
            arrowBitmap.recycle();
        }
        System.gc();
    }

    /**
     * Loads the tiger sprite sheet and splits it into a grid of frame rects.
     */
    private void loadTigerFrames(Context context, int resourceId, int columns, int rows) {
        // Frames are stored row by row, left to right. Each edge is truncated on its own, so
        // rounding opens no gaps. For example, a 605 px sheet with 6 columns gives 100.83 px
        // frames, and column 1 spans 100 to 201.
        tigerBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        final float sheetWidth = tigerBitmap.getWidth();
        final float sheetHeight = tigerBitmap.getHeight();
        final float frameWidth = sheetWidth / columns;
        final float frameHeight = sheetHeight / rows;

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {

                final Rect rect = new Rect((int) (column * frameWidth),
                        (int) (row * frameHeight),
                        (int) (column * frameWidth + frameWidth),
                        (int) (row * frameHeight + frameHeight));
                tigerFrames.add(rect);
            }
        }
    }

    /**
     * Same splitting as the tiger sheet. It is called with a 1×1 grid, so the whole arrow image is
     * one frame.
     */
    private void loadArrowFrames(Context context, int resourceId, int columns, int rows) {
        arrowBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        final float sheetWidth = arrowBitmap.getWidth();
        final float sheetHeight = arrowBitmap.getHeight();
        final float frameWidth = sheetWidth / columns;
        final float frameHeight = sheetHeight / rows;

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {

                final Rect rect = new Rect((int) (column * frameWidth),
                        (int) (row * frameHeight),
                        (int) (column * frameWidth + frameWidth),
                        (int) (row * frameHeight + frameHeight));
                arrowFrames.add(rect);
            }
        }
    }

    public void setListener(final HitListener listener) {
        this.listener = listener;
    }

    /**
     * Only gates the tick growth; drawing is stopped by the view.
     */
    public void setRunning(final boolean running) {
        this.running = running;
    }
}
