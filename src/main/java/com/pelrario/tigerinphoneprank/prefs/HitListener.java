package com.pelrario.tigerinphoneprank.prefs;

/**
 * Events the animation view reports to the service registered through setHitListener.
 */
public interface HitListener {
    void onTigerTouched(int hitCount);

    void onTigerReleased(int hitCount);

    void onAnimationStart();

    void onAnimationFrame(int currentHighestFrameNumber);

    void onRoarFinished();

}
