// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style j, a very soft brush.
package com.km.drawonphotolib.b;

public class r extends g {
    public r() {
        super(com.km.drawonphotolib.brushstyles.a.j);
        blur = android.graphics.BlurMaskFilter.Blur.NORMAL;
        density = 20;
    }
}
