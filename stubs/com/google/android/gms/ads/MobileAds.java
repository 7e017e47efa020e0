// Stand-in for the ad service's MobileAds (not served, not rebuilt): only what the app calls.
// It contacts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * The id argument is ignored and no initialization happens.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
