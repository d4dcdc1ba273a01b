// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style g, a slightly soft brush.
package com.km.drawonphotolib.b;

public class i extends g {
    public i() {
        super(com.km.drawonphotolib.brushstyles.a.g);
        blur = android.graphics.BlurMaskFilter.Blur.NORMAL;
        density = 6;
    }
}
