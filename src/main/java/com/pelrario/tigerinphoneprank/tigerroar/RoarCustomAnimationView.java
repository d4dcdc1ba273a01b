/*
 * A View that hosts one RoarAnimator and redraws it on a fixed delay. startAnimation builds the
 * animator for the roar sprite sheet in limited mode with sound. From then on, onDraw draws the
 * animator and schedules the next redraw after speed milliseconds. In game mode, touches go to the
 * animator, and each touch is reported to the HitListener as a hit or a miss.
 */
package com.pelrario.tigerinphoneprank.tigerroar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.prefs.HitListener;

public class RoarCustomAnimationView extends View {

    private RoarAnimator animator;
    /**
     * When false, touches are still consumed but do nothing.
     */
    private boolean typeGame;
    private HitListener hitListener;
    /**
     * Delay in milliseconds between redraws; 350 ms gives about three frames per second.
     */
    private long speed = 350;
    private boolean gameModeRunning = true;

    public long getSpeed() {
        return speed;
    }

    private int frameHeight;
    private int frameWidth;

    public RoarCustomAnimationView(Context context) {
        super(context);
    }

    public RoarCustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoarCustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoarCustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void startAnimation(int width, int height){
        this.frameWidth = width;
        this.frameHeight = height;
        animator = new RoarAnimator(true);
        // The listener must be set before this call to reach the animator and its sprites; a later
        // setHitListener updates only this view.
        animator.setHitListener(hitListener);
        // The sheet is 4 columns by 2 rows, 8 cells, with 7 animation frames; infinite mode is off
        // and limited mode on, so there is no tick growth and a finished sprite ends the round.
        animator.start(getContext(), R.drawable.tiger_roar_prank_frame,width,height,4,2,7,false,true);
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null) {
            animator.draw(canvas);
        }
        // Posting from onDraw keeps the redraw loop going; stopAnimation does not end it, so the
        // loop keeps drawing the released animator, which has no sprites.
        postInvalidateDelayed(speed);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touches only count in game mode
        if (typeGame) {
            boolean hit = false;
            if (animator != null) {

                hit = animator.onTouch(event);
            }
            if (hitListener != null) {
                // Every touch event is reported, 1 on a hit and 0 otherwise, including when no
                // animator exists; since only ACTION_DOWN can hit, move and up events report 0.
                hitListener.onTigerTouched(hit ? 1 : 0);
            }
        }


        // Always consuming the event keeps the later events of the same gesture arriving here.
        return true;
    }

    public void stopAnimation(){

        if (animator != null){
            animator.release();
        }

    }


    public void setTypeGame(boolean typeGame) {
        this.typeGame = typeGame;

    }

    public void setHitListener(HitListener hitListener) {
        this.hitListener = hitListener;
    }


    public void setGameModeRunning(boolean running){
        this.gameModeRunning = running;
        if (animator != null) {
            // Affects only an animator that already exists; a value set before startAnimation is
            // not passed to the new animator.
            animator.setRunning(gameModeRunning);
        }

    }


    public void setSpeed(long speed) {
        // Takes effect from the next redraw that onDraw posts.
        this.speed = speed;
    }



}
