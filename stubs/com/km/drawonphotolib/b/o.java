// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style f, a chalk brush (blur scaled to the screen density).
package com.km.drawonphotolib.b;

public class o extends g {
    public o(android.content.Context context) {
        super(com.km.drawonphotolib.brushstyles.a.f);
        blur = android.graphics.BlurMaskFilter.Blur.INNER;
        density = (int) (4 * context.getResources().getDisplayMetrics().density);
    }
}
