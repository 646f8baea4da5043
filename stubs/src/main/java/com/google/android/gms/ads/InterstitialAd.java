// Stand-in for the ads SDK's interstitial: a request makes it loaded; showing it shows nothing and
// ends at once as a closed ad, so the listener hears onAdClosed() as after a real ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Loads at once, while the SDK loads in the background and throws if no ad unit ID was
        // set.
        loaded = true;
        Log.d("Ads", "interstitial loaded for " + adUnitId);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.d("Ads", "interstitial shown and closed");
        if (listener != null) listener.onAdClosed();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
