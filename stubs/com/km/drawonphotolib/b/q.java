// Stand-in for the draw-on-photo library (com.km.drawonphotolib): brush style l, a long-dashed pen.
package com.km.drawonphotolib.b;

public class q extends g {
    public q() {
        super(com.km.drawonphotolib.brushstyles.a.l);
        spacing = 60;
    }
}
