// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style h, a glow brush.
package com.km.drawonphotolib.b;

public class l extends g {
    public l() {
        super(com.km.drawonphotolib.brushstyles.a.h);
        blur = android.graphics.BlurMaskFilter.Blur.OUTER;
        density = 10;
    }
}
