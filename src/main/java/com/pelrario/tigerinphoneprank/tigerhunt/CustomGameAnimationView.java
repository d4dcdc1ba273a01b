/*
 * Draws a HuntGame on a view that redraws itself after a set delay, and hands touches to that
 * game. The host sets the type flag and hit listener first, then calls startGame with the measured
 * size, and only then is a game created. Pausing skips drawing, and because each draw is what
 * moves the game forward, a paused game stays still.
 */
package com.pelrario.tigerinphoneprank.tigerhunt;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.prefs.HitListener;

public class CustomGameAnimationView extends View {

    private HuntGame game;
    private HitListener hitListener;
    private long speed = 14;
    private int viewWidth;
    private int viewHeight;
    private boolean gameModeRunning = true;
    private boolean typeGame;

    public CustomGameAnimationView(Context context) {
        super(context);
    }

    public CustomGameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGameAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomGameAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Creates a game only when typeGame is true, so setTypeGame must come first. The listener is
     * attached before start so that it receives the starting counts.
     */
    public void startGame(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (typeGame) {
            game = new HuntGame(true);
            game.setListener(hitListener);
            game.start(getContext(), R.drawable.tigerannimation, viewWidth, viewHeight, 6, 3, 17,typeGame, false);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(gameModeRunning) {
            if(game!=null)
            game.draw(canvas);
        }

        // Reposts even while paused, so the loop never stops and drawing picks up again as soon as
        // gameModeRunning is true. The default delay of 14 ms gives about 70 redraws a second.
        postInvalidateDelayed(speed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (typeGame) {
            if (game != null) {
                game.handleTouch(event);
            }
        }
        // Consumes every event, so the view keeps getting the gesture through ACTION_UP, which the
        // game needs before it fires an arrow.
        return true;
    }

    public void release() {
        if (game != null)
            game.release();
    }

    public void setTypeGame(boolean typeGame) {
        this.typeGame = typeGame;
    }

    public void setHitListener(HitListener hitListener) {
        this.hitListener = hitListener;
    }

    public void setGameModeRunning(boolean running) {
        gameModeRunning = running;
        if (game != null) {
            game.setRunning(running);
        }
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

}
