// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style r, a half-transparent marker.
package com.km.drawonphotolib.b;

public class h extends g {
    public h() {
        super(com.km.drawonphotolib.brushstyles.a.r);
        b(0.5f);
        paint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
    }
}
