// Stand-in for the ad network's interstitial helper (com.dexati.adclient): no ad is ever ready, so
// nothing is shown.
package com.dexati.adclient;

import android.app.Application;

public class AdHelper {

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static void showAd() {
    }
}
