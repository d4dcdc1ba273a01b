// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style a, a plain pen.
package com.km.drawonphotolib.b;

public class a extends g {
    public a() {
        super(com.km.drawonphotolib.brushstyles.a.a);
    }
}
