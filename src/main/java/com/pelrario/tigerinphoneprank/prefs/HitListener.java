package com.pelrario.tigerinphoneprank.prefs;

/**
 * Events the animation view reports to the service registered through setHitListener.
 */
public interface HitListener {
    void onTigerTouched(int hitCount);

    void onTigerReleased(int tigersLeft);

    void onAnimationStart();

    void onAnimationFrame(int arrowsLeft);

    void onRoarFinished();

}
