// Stand-in for the draw-on-photo library (com.km.drawonphotolib): the last brush's values, handed back to DrawPopup.
package com.km.drawonphotolib.settings;

public class DrawSettings {
    private int size, opacity, hardness, flow, spacing;

    public void setBrushSize(int size) { this.size = size; }

    public void setBrushOpacity(int opacity) { this.opacity = opacity; }

    public void setBrushHardness(int hardness) { this.hardness = hardness; }

    public void setBrushFlow(int flow) { this.flow = flow; }

    public void setBrushSpacing(int spacing) { this.spacing = spacing; }

    public int getBrushSize() { return size; }
}
