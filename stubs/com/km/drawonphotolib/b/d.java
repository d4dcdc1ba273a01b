// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style d, a flat-ended pen with bevelled corners.
package com.km.drawonphotolib.b;

public class d extends g {
    public d() {
        super(com.km.drawonphotolib.brushstyles.a.d);
        paint.setStrokeCap(android.graphics.Paint.Cap.BUTT);
        paint.setStrokeJoin(android.graphics.Paint.Join.BEVEL);
    }
}
