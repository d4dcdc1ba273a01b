/*
 * Callbacks for tiger hits, tigers and arrows left, and the end of the roar; RoarService acts only
 * on onTigerTouched and onRoarFinished.
 */
package com.pelrario.tigerinphoneprank.prefs;

public interface HitListener {
    void onTigerTouched(int hitCount);

    void onTigersLeft(int tigersLeft);

    void onAllTigersHit();

    void onArrowsLeft(int arrowsLeft);

    void onRoarFinished();

}
