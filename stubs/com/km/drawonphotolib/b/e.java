// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style e, a smoothed pen.
package com.km.drawonphotolib.b;

public class e extends g {
    public e() {
        super(com.km.drawonphotolib.brushstyles.a.e);
        paint.setPathEffect(new android.graphics.CornerPathEffect(30));
    }
}
