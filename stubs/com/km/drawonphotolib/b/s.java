// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style n, a finely rough pen.
package com.km.drawonphotolib.b;

public class s extends g {
    public s() {
        super(com.km.drawonphotolib.brushstyles.a.n);
        paint.setPathEffect(new android.graphics.DiscretePathEffect(4, 3));
    }
}
