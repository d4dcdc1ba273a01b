package com.pelrario.tigerinphoneprank.video;

import android.content.Context;
import android.graphics.SurfaceTexture;

/**
 * Holds the surface texture that WalkService's MediaPlayer draws the video into, sized to the
 * overlay's TextureView.
 */
public class VideoPlayer {

    private SurfaceTexture surfaceTexture;

    public VideoPlayer(Context context, SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        setSize(width, height);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setSize(int width, int height) {
        surfaceTexture.setDefaultBufferSize(width, height);
    }

    /**
     * The texture belongs to the TextureView, which releases it; the player only lets go of it.
     */
    public void release() {
        surfaceTexture = null;
    }
}
