// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style b_3, a square-ended pen.
package com.km.drawonphotolib.b;

public class b extends g {
    public b() {
        super(com.km.drawonphotolib.brushstyles.a.b_3);
        paint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
    }
}
