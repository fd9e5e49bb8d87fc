// Stand-in for the ad service: nothing goes to a network and no ad is drawn.
package interstitial;

import ads.AdLoadError;

public interface InterstitialLoadCallback {
    void onLoaded(InterstitialAdHandle ad);

    void onLoadFailed(AdLoadError error);
}
