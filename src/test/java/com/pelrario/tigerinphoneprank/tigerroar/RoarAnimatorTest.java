/*
 * Robolectric tests of RoarAnimator, run with native graphics so Bitmap and Canvas use the real
 * Android drawing code. The first test sends sixteen draws into a canvas that only logs what it is
 * asked to draw, mixed with the hit listener's calls, and compares the whole log. The second test
 * runs the animator on the main looper's clock and checks what is left queued after release.
 */
package com.pelrario.tigerinphoneprank.tigerroar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;

import com.pelrario.tigerinphoneprank.R;
import com.pelrario.tigerinphoneprank.prefs.HitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoarAnimatorTest {

    /** Each draw is logged as "cell:alpha"; listener calls as "T" (touched) and "F" (finished). */
    @Test
    public void prankSpriteStopsOnItsLastFrameFadesOutAndThenTheRoarFinishes() {
        final StringBuilder log = new StringBuilder();
        RoarAnimator animator = new RoarAnimator(true);
        animator.setHitListener(new HitListener() {
            public void onTigerTouched(int hitCount) { log.append("T"); }
            public void onTigersLeft(int tigersLeft) { }
            public void onAllTigersHit() { }
            public void onArrowsLeft(int arrowsLeft) { }
            public void onRoarFinished() { log.append("F "); }
        });
        // as RoarCustomAnimationView starts it on the 512x256 sheet: 4x2 cells of 128 px
        animator.start(RuntimeEnvironment.getApplication(), R.drawable.tiger_roar_prank_frame, 320, 480, 4, 2, 7, false, true);
        // Only the drawBitmap overload that takes a source Rect and a destination RectF is
        // replaced, and it draws nothing. It logs cells row by row over 4 columns of 128 px: left
        // 256 and top 128 give 2 + 4 * 1 = 6.
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect cell, RectF dst, Paint paint) {
                log.append(cell.left / 128 + 4 * (cell.top / 128)).append(':').append(paint.getAlpha()).append(' ');
            }
        };
        for (int i = 0; i < 16; i++)
            animator.draw(canvas);
        // Sixteen draws log fifteen cells and one finish. Cells 1 to 6 draw at full alpha. Cell 6
        // then stays while alpha drops by 30 per draw from 225 to 15, with a touch call before
        // each. Alpha 15 repeats once before F.
        assertEquals("1:255 2:255 3:255 4:255 5:255 6:255 T6:225 T6:195 T6:165 T6:135 T6:105 T6:75 "
                + "T6:45 T6:15 T6:15 F ", log.toString());
    }

    @Test
    public void releaseStopsTheTimedTick() {
        RoarAnimator animator = new RoarAnimator(true);
        animator.start(RuntimeEnvironment.getApplication(), R.drawable.tiger_roar_prank_frame, 320, 480, 4, 2, 7, true, false);
        // This runs every main-looper task that falls due within six seconds, so a tick that posts
        // itself again would still be queued at release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        animator.release();
        // The shadow looper reports Duration.ZERO when no task is queued, so this passes only if
        // nothing is left on the main looper after release.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
