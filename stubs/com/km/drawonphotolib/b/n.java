// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style m, a solid glow brush.
package com.km.drawonphotolib.b;

public class n extends g {
    public n() {
        super(com.km.drawonphotolib.brushstyles.a.m);
        blur = android.graphics.BlurMaskFilter.Blur.SOLID;
        density = 8;
    }
}
