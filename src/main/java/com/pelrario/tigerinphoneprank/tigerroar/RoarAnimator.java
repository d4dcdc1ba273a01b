/*
 * Animates a set of Snake sprites cut from one sprite-sheet bitmap inside a fixed rectangle. start
 * cuts the sheet into frame cells, sets the mode flags, prepares a hit sound if enabled, and
 * spawns the first sprite. The owner then calls draw for each frame, which updates the sprite list
 * and then paints every sprite. updateSprites tells the HitListener the round is over when a
 * sprite leaves the bounds, or, in limited mode, when one finishes; otherwise it tops the list up
 * toward spriteLimit. A touch that hits a sprite plays the sound and adds another sprite, and
 * release stops the tick loop and frees the sound, lists and bitmap.
 */
package com.pelrario.tigerinphoneprank.tigerroar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.prefs.AppPrefs;
import com.pelrario.tigerinphoneprank.prefs.HitListener;

import java.util.ArrayList;
import java.util.List;

public class RoarAnimator {

    private Context context;
    private RectF bounds;
    private Bitmap frameBitmap;

    /**
     * updateSprites refills toward this count; onTouch spawns without checking it, so hits can
     * push the sprite count above it.
     */
    private int spriteLimit = 1;

    /**
     * Set from isLimitedGameMode; when true, a finished sprite ends the round instead of being
     * replaced.
     */
    private boolean finishWhenCleared;
    private boolean reverse;
    /**
     * Set from isInfiniteGameMode; enables the tick loop that raises speed and spriteLimit, and is
     * passed to each Snake.
     */
    private boolean timed;

    private List<Rect> cells = new ArrayList<>();
    private List<Snake> sprites = new ArrayList<>();
    /**
     * Number of animation frames passed to each Snake; stays -1 until start sets it.
     */
    private int frameCount = -1;
    private boolean hasSound;
    /**
     * Read only when a sprite is spawned, so a sprite keeps the speed value it was built with.
     */
    private float speed= 6 ;

    private HitListener hitListener;

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Gates only the tick's increases; setRunning(false) pauses growth but the tick loop keeps
     * posting.
     */
    private boolean running=true;

    public RoarAnimator(boolean hasSound){
        this.hasSound=hasSound;
    }
    public RoarAnimator(){

    }

    /**
     * Stays null unless start found hissing enabled and the animator was built with hasSound true.
     */
    private MediaPlayer player;

    /**
     * On each tick while running, speed rises by 1 and one more sprite is allowed. The next tick
     * is posted even when not running, so once started the loop ends only at release or the next
     * start. With the first tick at
     * 500 ms and then every 5 s, three ticks take speed from 6 to 9 and the limit from 1 to 4.
     */
    private Handler tickHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (running) {
                speed++;
                increaseSpriteLimit(1);
            }
            tickHandler.sendEmptyMessageDelayed(0, 5000);

            return true;
        }
    });

    public void start(Context context, int resId, int width, int height, int columns, int rows, int frameCount, boolean isInfiniteGameMode, boolean isLimitedGameMode) {
        this.finishWhenCleared = isLimitedGameMode;
        this.timed = isInfiniteGameMode;
        // Cancelling any pending tick before posting keeps a single loop running across restarts;
        // the first growth step comes 500 ms later.
        if (timed) {
            spriteLimit = 1;
            tickHandler.removeMessages(0);
            tickHandler.sendEmptyMessageDelayed(0, 500);
        }

        this.context = context;
        // The bounds start at 0,0 with the given size; spawned sprites and the leave test both
        // measure against it.
        this.bounds = new RectF(0, 0, width, height);
        this.frameCount = frameCount;

        loadFrames(context, resId, columns, rows);

        // Limited mode always starts with one sprite; infinite mode already reset the limit above.
        if (isLimitedGameMode) {
            spriteLimit = 1;
        }

        // media player
        if (AppPrefs.isHissingEnabled(context) && hasSound) {
            // Sound plays only when the hissing preference is on and the animator was built with
            // hasSound. Otherwise player stays null. release() frees it.
            player = MediaPlayer.create(context, R.raw.smash);
        }

        // spawnSprite adds nothing if loadFrames produced no cells.
        spawnSprite();
    }

    public void draw(Canvas canvas) {
        // Updating before painting keeps sprites removed this frame from being drawn.
        update();
        for (int i = 0; i < sprites.size(); i++) {
            sprites.get(i).draw(canvas, frameBitmap);
        }
    }

    private void update() {
        updateSprites();
    }

    public void increaseSpriteLimit(int amount) {
        spriteLimit = spriteLimit + amount;
    }

    /**
     * A sprite that has left the bounds ends the round and returns early, before finished sprites
     * are removed or new ones spawned. Each helper removes at most one sprite per call, since both
     * stop at the first match.
     */
    public void updateSprites() {
        if (RoarGeometry.removeLeavingSprite(bounds, sprites)) {
            // game over here;
            if(hitListener!=null){

                hitListener.onRoarFinished();

            }
            return;
        }
        boolean finished = RoarGeometry.removeFinishedSprite(sprites);

        // In limited mode a finished sprite ends the round and nothing respawns; otherwise one
        // sprite is added per call until the limit is reached, so going from 1 sprite to a limit
        // of 4 takes three draw calls.
        if (finishWhenCleared && finished) {
            if(hitListener!=null){
                hitListener.onRoarFinished();
            }
        } else {
            if (sprites.size() < spriteLimit) {
                spawnSprite();
            }
        }
    }


    public boolean onTouch(MotionEvent event) {
        synchronized (this) {
            // hitSpriteAt counts only ACTION_DOWN events, so move and up events always return
            // false here.
            boolean hitSprite = RoarGeometry.hitSpriteAt(sprites, event);
            if (hitSprite) {
                if (player != null)
                    player.start();
                // A hit adds a sprite at once, on top of the refill that updateSprites does.
                spawnSprite();
            }
            return hitSprite;
        }
    }

    private void spawnSprite() {


        // Returns without spawning when called before start, or after release has cleared cells.
        if (bounds == null || cells == null || cells.size() <= 0) {
            return;
        }
        // Each sprite gets the shared cell list, the current speed, and the size preference as
        // read at spawn time.
        Snake s = new Snake(cells, bounds.width(), bounds.height(), AppPrefs.getSize(context), frameCount, timed, speed, finishWhenCleared, reverse);
        s.setListener(hitListener);
        sprites.add(s);
    }

    public void release() {

        // Removing the pending message ends the tick loop, because only handleMessage posts the
        // next tick.
        tickHandler.removeMessages(0);
        if (player != null) {
            player.release();
            player = null;
        }

        if (sprites != null) {
            sprites.clear();
        }

        if (cells != null) {
            cells.clear();
        }

        // sprites was cleared above, so draw paints nothing with the recycled bitmap until start
        // loads a new one.
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
        }

        System.gc();
    }

    /**
     * Cuts the sheet into xFrames by yFrames equal cells, row by row and left to right. For
     * example, a 400x200 sheet with 4 columns and 2 rows gives 100x100 cells, and the fifth cell
     * is (0,100)-(100,200). Doing the math in float and truncating at the end keeps cells adjacent
     * when the size does not divide evenly.
     */
    private void loadFrames(Context context, int resId, int xFrames, int yFrames) {
        this.frameBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        float tileWidth = (float) frameBitmap.getWidth() / (float) xFrames;
        float tileHeight = (float) frameBitmap.getHeight() / (float) yFrames;

        for (int y = 0; y < yFrames; y++) {
            for (int x = 0; x < xFrames; x++) {
                cells.add(new Rect(
                        (int) ((float) x * tileWidth),
                        (int) ((float) y * tileHeight),
                        (int) (((float) x * tileWidth) + tileWidth),
                        (int) (((float) y * tileHeight) + tileHeight))
                );
            }
        }
    }

    public void setHitListener(HitListener hitListener) {
        this.hitListener = hitListener;
    }
}
