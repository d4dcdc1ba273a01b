// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style p, a pen mirrored top-bottom
// across the middle of a w x h view.
package com.km.drawonphotolib.b;

import android.graphics.Canvas;

public class p extends g {
    private final int h;

    public p(int w, int h) {
        super(com.km.drawonphotolib.brushstyles.a.p);
        this.h = h;
    }

    @Override
    public void a(Canvas canvas) {
        super.a(canvas);
        canvas.save();
        canvas.scale(1, -1, 0, h / 2f);
        super.a(canvas);
        canvas.restore();
    }
}
