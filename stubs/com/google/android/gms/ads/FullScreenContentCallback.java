// Stand-in for the ad service: nothing goes to a network and no ad is drawn.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    /** The ad showed. */
    public void e() {
    }

    /** The ad was dismissed. */
    public void b() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
