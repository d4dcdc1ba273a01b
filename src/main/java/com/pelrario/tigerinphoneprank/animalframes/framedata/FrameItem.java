/*
 * Plain mutable holder for one frame: image path, spot list, rectangle list and design width and
 * height, as filled in by FrameFactory. The setters keep the given lists themselves, so later
 * changes to a list show through the item.
 */
package com.pelrario.tigerinphoneprank.animalframes.framedata;

import android.graphics.Rect;

import java.util.List;

public class FrameItem {

	private String path;
	private List<Rect> rects;
    private List<FrameSpot> spots;
	private int width;
	private int height;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<Rect> getRects() {
		return rects;
	}

	public void setRects(List<Rect> rects) {
		this.rects = rects;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

    public List<FrameSpot> getSpots() {
        return spots;
    }

    public void setSpots(List<FrameSpot> spots) {
        this.spots = spots;
    }
}
