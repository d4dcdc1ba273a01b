// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style k, a soft brush.
package com.km.drawonphotolib.b;

public class f extends g {
    public f() {
        super(com.km.drawonphotolib.brushstyles.a.k);
        blur = android.graphics.BlurMaskFilter.Blur.NORMAL;
        density = 12;
    }
}
