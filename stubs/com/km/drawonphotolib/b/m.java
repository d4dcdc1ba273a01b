// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style i, a sharp-cornered pen.
package com.km.drawonphotolib.b;

public class m extends g {
    public m() {
        super(com.km.drawonphotolib.brushstyles.a.i);
        paint.setStrokeJoin(android.graphics.Paint.Join.MITER);
    }
}
