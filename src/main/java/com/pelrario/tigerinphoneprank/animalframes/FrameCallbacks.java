/*
 * Callback type for handing back a bitmap once it is loaded.
 */
package com.pelrario.tigerinphoneprank.animalframes;

import android.graphics.Bitmap;

public interface FrameCallbacks {
    interface BitmapLoadListener {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
