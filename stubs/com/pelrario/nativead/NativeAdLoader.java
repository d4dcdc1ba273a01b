// Stand-in for the native ad loader library: it adds no ad to the container.
package com.pelrario.nativead;

import android.app.Activity;
import android.widget.LinearLayout;

public class NativeAdLoader {

    public static void showNextAd(LinearLayout container, Activity activity) {
    }
}
