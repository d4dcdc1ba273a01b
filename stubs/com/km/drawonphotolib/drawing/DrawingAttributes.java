// Stand-in for the draw-on-photo library (com.km.drawonphotolib): what a brush tells about itself.
package com.km.drawonphotolib.drawing;

public interface DrawingAttributes {
    int getBrushSize();

    int getBrushOpacity();

    float getBrushHardness();

    int getBrushFlow();

    int getBrushSpacing();
}
