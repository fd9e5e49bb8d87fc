// Stand-in for the ad service: nothing goes to a network and no ad is drawn.
package interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.AdRequestParams;
import ads.ScreenContentCallback;

/** The editor's names for the same interstitial: it hands on to InterstitialAd. */
public class InterstitialAdHandle {
    private final InterstitialAd ad;

    private InterstitialAdHandle(InterstitialAd ad) {
        this.ad = ad;
    }

    public static void load(Context context, String adUnitId, AdRequestParams params, InterstitialLoadCallback callback) {
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loaded) {
                callback.onLoaded(new InterstitialAdHandle(loaded));
            }
        });
    }

    public void setContentCallback(ScreenContentCallback callback) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void e() {
                callback.onShown();
            }

            @Override
            public void b() {
                callback.onDismissed();
            }
        });
    }

    public void show(Activity activity) {
        ad.show(activity);
    }
}
