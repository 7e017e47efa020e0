// Stand-in for the ad service's banner view (not served, not rebuilt): an empty FrameLayout, so
// it takes no room.
// loadAd fetches nothing and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Calling this before an ad size and unit id are set passes silently; the real view throws
     * IllegalStateException.
     */
    public void loadAd(AdRequest request) {
    }
}
