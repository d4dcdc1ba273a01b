// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style c_3, a dashed pen.
package com.km.drawonphotolib.b;

public class c extends g {
    public c() {
        super(com.km.drawonphotolib.brushstyles.a.c_3);
        spacing = 30;
    }
}
