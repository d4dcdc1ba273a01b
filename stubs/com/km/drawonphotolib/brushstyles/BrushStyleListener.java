// Stand-in for the draw-on-photo library (com.km.drawonphotolib): receives the brush picked in DrawPopup.
package com.km.drawonphotolib.brushstyles;

public interface BrushStyleListener {
    void onDrawingObjectSelected(Object o);
}
