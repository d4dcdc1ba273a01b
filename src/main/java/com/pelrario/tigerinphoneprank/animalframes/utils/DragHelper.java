/*
 * Turns raw touch events into moves of one item. On the first finger down it asks the listener for
 * the item under it and snapshots that item's state along with the fingers' midpoint, span and
 * angle. Each later move writes a new centre, scale and turn into a sink, measured against that
 * snapshot, and hands the sink to the listener to apply. A finger joining or leaving takes a new
 * snapshot, and a touch that never travels past the slop is reported as a tap on release.
 */
package com.pelrario.tigerinphoneprank.animalframes.utils;

import android.view.MotionEvent;

/**
 * Multi-touch helper: one finger drags the item under it, two fingers also scale and turn it, and
 * a touch that ends without moving is a tap.
 */
public class DragHelper {
    /**
     * Distance in pixels a single finger may travel from where it went down and still count as a
     * tap.
     */
    private static final float TAP_SLOP = 10;
    private final DragListener listener;
    private final TouchEvent touch = new TouchEvent();
    /**
     * start holds the item's state at the last anchor, while info is rewritten on each move; both
     * are reused across events rather than allocated per event.
     */
    private final EditableSticker.ItemInfoSink start = new EditableSticker.ItemInfoSink();
    private final EditableSticker.ItemInfoSink info = new EditableSticker.ItemInfoSink();
    /**
     * The item under the first finger, or null when none was hit; moves are then ignored, but a
     * release without movement still reports a tap with null.
     */
    private Object item;
    private boolean moved;
    private float downX, downY, startX, startY, startSpan;
    private double startAngle;
    private int startCount;

    public DragHelper(DragListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        touch.set(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = touch.getX();
                downY = touch.getY();
                item = listener.getDraggableObjectAtPoint(touch);
                // The listener gets the hit item (possibly null) here and null on release, so it
                // can track which item is held.
                listener.moveDraggableObject(item, touch);
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger turns the gesture into a move, so lifting afterwards is never
                // taken as a tap.
                moved = true;
                // Re-anchoring with the new set of fingers keeps the item still; without it the
                // midpoint would leap from one finger to the middle of two.
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, moved stays true until the next down. For example, a drift of 6 px
                // right and 8 px down gives hypot 10, which is not above the slop, so the touch is
                // still a tap.
                if (!moved && Math.hypot(touch.getX() - downX, touch.getY() - downY) > TAP_SLOP) moved = true;
                if (moved && item != null) {
                    float factor = 1, turn = 0;
                    // Scale and turn apply only when there are two fingers now and there were two
                    // at the anchor; the startSpan check keeps a zero span from being divided by.
                    if (touch.count == 2 && startCount == 2 && startSpan > 0) {
                        // For example, fingers 100 px apart at the anchor and 200 px apart now
                        // give a factor of 2.
                        factor = span() / startSpan;
                        // atan2 works in radians, while the sticker's rotation is a fraction of a
                        // turn, so a finger turn of pi/2 becomes 0.25.
                        turn = (float) ((angle() - startAngle) / (2 * Math.PI));
                    }
                    // The new centre is the anchored centre plus how far the fingers' midpoint has
                    // travelled, so the item keeps its offset from the fingers; the update flags
                    // pass through unchanged from what the listener supplied.
                    info.setItemInfo(start.centerX + midX() - startX, start.centerY + midY() - startY,
                            start.updateScale, start.scale * factor, start.updateScaleXY,
                            start.scaleX * factor, start.scaleY * factor, start.updateAngle, start.angle + turn);
                    listener.transformItem(item, info, touch);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real release counts as a tap; a cancel just ends the gesture.
                if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) listener.onItemTapped(item, touch);
                item = null;
                listener.moveDraggableObject(null, touch);
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /** Remembers the item's state and the fingers' places the next moves are measured from. */
    private void anchor() {
        // With no item, only the finger state is recorded, and start keeps what it held before.
        if (item != null) listener.provideItemInfo(item, start);
        startCount = touch.count;
        startX = midX();
        startY = midY();
        // With one finger, span and angle read the second slot, which still holds a value from an
        // earlier event or zero; they are used only when startCount is 2.
        startSpan = span();
        startAngle = angle();
    }

    /**
     * With one finger, the midpoint is that finger itself.
     */
    private float midX() { return touch.count == 2 ? (touch.xs[0] + touch.xs[1]) / 2 : touch.xs[0]; }
    private float midY() { return touch.count == 2 ? (touch.ys[0] + touch.ys[1]) / 2 : touch.ys[0]; }
    private float span() { return (float) Math.hypot(touch.xs[1] - touch.xs[0], touch.ys[1] - touch.ys[0]); }
    private double angle() { return Math.atan2(touch.ys[1] - touch.ys[0], touch.xs[1] - touch.xs[0]); }

    /** The fingers down (at most two), with their places and sizes. */
    public static class TouchEvent {
        final float[] xs = new float[2], ys = new float[2], radii = new float[2];
        int count;
        boolean down;

        void set(MotionEvent event) {
            int action = event.getActionMasked();
            // On a pointer-up, the lifting finger is still in the event, so it is skipped and the
            // arrays describe only the fingers that stay down, which is what anchor needs.
            int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            count = 0;
            // Only the first two remaining pointers are kept; a third finger is ignored.
            for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
                if (i == leaving) continue;
                xs[count] = event.getX(i);
                ys[count] = event.getY(i);
                radii[count++] = event.getSize(i);
            }
            // After up or cancel, the arrays keep the last places, but hasPoints reports false.
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        /**
         * Copies the values into its own arrays, so the copy stays as it is when the source is
         * refilled by the next event.
         */
        public void copyFrom(TouchEvent other) {
            System.arraycopy(other.xs, 0, xs, 0, 2);
            System.arraycopy(other.ys, 0, ys, 0, 2);
            System.arraycopy(other.radii, 0, radii, 0, 2);
            count = other.count;
            down = other.down;
        }

        public float getX() { return xs[0]; }
        public float getY() { return ys[0]; }
        public boolean hasPoints() { return down && count > 0; }
        public float[] getPointXs() { return xs; }
        public float[] getPointYs() { return ys; }
        public float[] getPointRadii() { return radii; }
        public int getPointerCount() { return count; }
    }

    /**
     * Binds the helper to a view's items; the helper treats each item as an opaque object that it
     * only passes back.
     */
    public interface DragListener {
        Object getDraggableObjectAtPoint(TouchEvent event);

        void moveDraggableObject(Object item, TouchEvent event);

        void provideItemInfo(Object item, EditableSticker.ItemInfoSink info);

        /**
         * The helper does not read the returned value.
         */
        boolean transformItem(Object item, EditableSticker.ItemInfoSink info, TouchEvent event);

        void onItemTapped(Object item, TouchEvent event);
    }
}
