/*
 * Mutable circle (centre, radius, feather width) in float pixels. ImageUtils.renderSpotFrame
 * rescales these fields in place.
 */
package com.pelrario.tigerinphoneprank.animalframes.framedata;

public class FrameSpot {

	private float radius;
	private float feather;
	private float centerX;
	private float centerY;

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getFeather() {
		return feather;
	}

	public void setFeather(float feather) {
		this.feather = feather;
	}

	public float getCenterY() {
		return centerY;
	}

	public void setCenterY(float centerY) {
		this.centerY = centerY;
	}

	public float getCenterX() {
		return centerX;
	}

	public void setCenterX(float centerX) {
		this.centerX = centerX;
	}


}
