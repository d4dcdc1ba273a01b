// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style q, a pen mirrored left-right
// across the middle of a w x h view.
package com.km.drawonphotolib.b;

import android.graphics.Canvas;

public class j extends g {
    private final int w;

    public j(int w, int h) {
        super(com.km.drawonphotolib.brushstyles.a.q);
        this.w = w;
    }

    @Override
    public void a(Canvas canvas) {
        super.a(canvas);
        canvas.save();
        canvas.scale(-1, 1, w / 2f, 0);
        super.a(canvas);
        canvas.restore();
    }
}
