// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style o, a rough pen.
package com.km.drawonphotolib.b;

public class k extends g {
    public k() {
        super(com.km.drawonphotolib.brushstyles.a.o);
        paint.setPathEffect(new android.graphics.DiscretePathEffect(8, 6));
    }
}
