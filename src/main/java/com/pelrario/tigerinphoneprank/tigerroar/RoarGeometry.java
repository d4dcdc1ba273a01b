/*
 * Static geometry helpers for the roar sprites. They place a sprite just outside one side of the
 * bounds, pick a velocity that carries it across, find sprites that have left or finished,
 * hit-test touches, and convert angles. Sides are numbered 0 top, 1 bottom, 2 left, 3 right, as
 * the switch labels and side getters show. The rotation-aware checks share three static scratch
 * objects, so calls from different threads must not overlap.
 */
package com.pelrario.tigerinphoneprank.tigerroar;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;
import java.util.Random;

public class RoarGeometry {

    private static Matrix scratchMatrix = new Matrix();
    private static RectF scratchRectA = new RectF();
    private static RectF scratchRectB = new RectF();

    /**
     * Moves spriteRect in place, and also returns it, so it starts outside the given side at a
     * random spot along that edge. Top and bottom offsets depend on the rect's current centre. A
     * side outside 0 to 3 leaves the rect unchanged, and a bounds width or height below 1 makes
     * nextInt throw.
     */
    public static RectF placeOffscreen(RectF spriteRect, int side, RectF bounds) {
        Random rand = new Random();

        int x = rand.nextInt((int) bounds.width());
        int y = rand.nextInt((int) bounds.height());

        switch (side) {
            case 0:
                // Example: a rect at 0,0,100,100 has centre (50,50); with x = 300 it moves to left
                // 250, top -100, ending just above the top edge.
                spriteRect.offsetTo(x - spriteRect.centerX(), -(spriteRect.centerX() + spriteRect.centerY()));
                break;
            case 1:
                // For the same 100x100 rect at the origin, the top becomes bounds.height() + 0, so
                // the rect sits just below the bottom edge.
                spriteRect.offsetTo(x - spriteRect.centerX(), bounds.height() + (spriteRect.centerX() - spriteRect.centerY()));
                break;
            case 2:
                // A left of -width puts the rect's right edge exactly on the bounds' left edge.
                spriteRect.offsetTo(-spriteRect.width(), y - spriteRect.centerY());
                break;
            case 3:
                spriteRect.offsetTo(bounds.width(), y - spriteRect.centerY());
                break;
        }

        return spriteRect;
    }

    /**
     * Recentres the rect on (x, y) and keeps its size.
     */
    public static RectF moveCenterTo(RectF spriteRect, int x, int y) {
        spriteRect.offsetTo(x - spriteRect.centerX(), y - spriteRect.centerY());
        return spriteRect;
    }

    /**
     * Rotates each sprite's rectangle about its own centre by the sprite's rotation and takes the
     * axis-aligned box around the result. The first sprite whose box no longer touches bounds is
     * removed and true is returned, so one sprite at most goes per call.
     */
    public static boolean removeLeavingSprite(RectF bounds, List<Snake> sprites) {
        for (int i = 0; i < sprites.size(); i++) {
            scratchMatrix.reset();
            scratchMatrix.postRotate(sprites.get(i).getRotation(), sprites.get(i).getRect().centerX(), sprites.get(i).getRect().centerY());
            scratchMatrix.mapRect(scratchRectA, sprites.get(i).getRect());

            // RectF.intersects uses strict comparisons, so a box whose edge only touches the
            // bounds, such as right equal to bounds.left, counts as outside.
            if (!scratchRectA.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
                sprites.remove(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the first sprite whose getDone is true; a second finished sprite waits for the next
     * call.
     */
    public static boolean removeFinishedSprite(List<Snake> sprites) {
        for (int i = 0; i < sprites.size(); i++) {
            if (sprites.get(i).getDone()) {
                sprites.remove(i);
                return true;
            }
        }
        return false;
    }


    /**
     * Scaling by 100 does not change the atan2 angle; subtracting 180 shifts the result to about
     * -180 to 180, so a vector (0,1) gives -90 and (1,0) gives 180.
     */
    public static float angleFromVector(PointF vector) {
        float x = vector.x;
        float y = vector.y;

        return (float) (angleDegrees(new PointF(x * 100, y * 100))) - 180f;
    }

    /**
     * Negating y makes screen-down positive before atan2, then the branches turn the result into
     * degrees measured clockwise on screen from the positive x axis. So (0,1) gives 90, (0,-1)
     * gives 270, and (1,0) gives 360 rather than 0.
     */
    public static double angleDegrees(PointF point) {
        double rads = Math.atan2(0 - (point.y - 0), point.x - 0);

        if (rads < 0) {
            rads = Math.abs(rads);
        } else {
            rads = 2 * Math.PI - rads;
        }
        return Math.toDegrees(rads);
    }

    /**
     * Same clockwise-on-screen degrees as angleDegrees, for the direction from start to end.
     */
    public static double angleBetween(PointF start, PointF end) {
        double rads = Math.atan2(0 - (end.y - start.y), end.x - start.x);

        if (rads < 0) {
            rads = Math.abs(rads);
        } else {
            rads = 2 * Math.PI - rads;
        }
        return Math.toDegrees(rads);
    }

    /**
     * Returns a per-step movement that carries a sprite from its side toward a random point beyond
     * the opposite side. The target is picked on the half of the edge away from the sprite's
     * centre. Vertical travel takes bounds.height()/divisions steps and horizontal travel
     * bounds.width()/divisions steps. Example, top side: bounds 480x800, divisions 8, rect
     * 200..280 by -80..0 and target x 400 give (400-240)/100 = 1.6 and (880-0)/100 = 8.8. An
     * unknown side returns (0,0); a bounds centre below 1 makes nextInt throw.
     */
    public static PointF spawnVelocity(int side, float divisions, RectF spriteRect, RectF bounds) {
        PointF movement = new PointF();

        Random rand = new Random();
        switch (side) {
            case 0: // top
                float targetX = spriteRect.centerX() > bounds.centerX()
                        ? rand.nextInt((int) bounds.centerX())
                        : bounds.centerX() + rand.nextInt((int) bounds.centerX());

                float targetY = bounds.height() + spriteRect.height();

                movement.x = (targetX - spriteRect.centerX()) / (bounds.height() / divisions);
                movement.y = (targetY - spriteRect.bottom) / (bounds.height() / divisions);
                break;

            case 1: // BOTTOM
                float targetX1 = spriteRect.centerX() > bounds.centerX() ? rand.nextInt((int) bounds.centerX())
                        : bounds.centerX() + rand.nextInt((int) bounds.centerX());
                float targetY1 = -spriteRect.height();

                movement.x = (targetX1 - spriteRect.centerX()) / (bounds.height() / divisions);
                movement.y = (targetY1 - spriteRect.bottom) / (bounds.height() / divisions);
                break;

            case 2: // LEFT
                float targetX2 = bounds.width() + spriteRect.width();
                float targetY2 = spriteRect.centerY() > bounds.centerY() ? rand.nextInt((int) bounds.centerY())
                        : bounds.centerY() + rand.nextInt((int) bounds.centerY());

                movement.x = (targetX2 - spriteRect.centerX()) / (bounds.width() / divisions);
                movement.y = (targetY2 - spriteRect.bottom) / (bounds.width() / divisions);
                break;

            case 3: // RIGHT
                // The right side aims at x = -bounds.width(), a full width past the left edge.
                float targetX3 = -bounds.width();
                float targetY3 = spriteRect.centerY() > bounds.centerY() ? rand.nextInt((int) bounds.centerY())
                        : bounds.centerY() + rand.nextInt((int) bounds.centerY());

                movement.x = (targetX3 - spriteRect.centerX()) / (bounds.width() / divisions);
                movement.y = (targetY3 - spriteRect.bottom) / (bounds.width() / divisions);
                break;
        }

        return movement;
    }

    /**
     * Only ACTION_DOWN counts. The first sprite in list order that is not stopped and whose
     * unrotated rectangle holds the point is restarted, and sprites behind it at the same point
     * are left alone.
     */
    public static boolean hitSpriteAt(List<Snake> sprites, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (Snake sprite : sprites) {

                if ((!sprite.getStopped()) && (sprite.getRect().contains(event.getX(), event.getY()))) {
                    sprite.restart(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each pellet is tested by the centre of its rotated bounding box. The first sprite that is
     * neither stopped nor done and whose rotated box holds that centre is restarted and the pellet
     * marked done. The method returns after that first pair.
     */
    public static boolean collideSprites(List<Snake> sprites, List<Snake> pellets) {
        for (Snake pellet : pellets) {
            scratchMatrix.reset();
            scratchMatrix.postRotate(pellet.getRotation(), pellet.getRect().centerX(), pellet.getRect().centerY());
            scratchMatrix.mapRect(scratchRectA, pellet.getRect());

            for (int j = 0; j < sprites.size(); j++) {
                Snake sprite = sprites.get(j);
                scratchMatrix.reset();
                scratchMatrix.postRotate(sprite.getRotation(), sprite.getRect().centerX(), sprite.getRect().centerY());
                scratchMatrix.mapRect(scratchRectB, sprite.getRect());

                if (!sprite.getStopped() && !sprite.getDone() && (scratchRectB.contains(scratchRectA.centerX(), scratchRectA.centerY()))) {
                    sprite.restart(true);
                    pellet.setDone(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: start (0,0), end (50,20) and elapsed 100 give 10 steps and a velocity of (5,2); an
     * elapsed of 0 divides by zero, so the components come out infinite or NaN.
     */
    public static PointF velocity(long elapsed, PointF startPoint, PointF endPoint) {
        // Elapsed milliseconds in 10 ms steps: elapsed 25 gives 2.5.
        float steps = elapsed / 10f;
        float velX = (endPoint.x - startPoint.x) / steps;
        float velY = (endPoint.y - startPoint.y) / steps;

        return new PointF(velX, velY);
    }

    /**
     * Named accessors for the side numbers used by placeOffscreen and spawnVelocity; there is none
     * for left, which is 2.
     */
    public static int getBottomSide() {
        return 1;
    }
    public static int getTopSide() {
        return 0;
    }
    public static int getRightSide() {
        return 3;
    }
}
