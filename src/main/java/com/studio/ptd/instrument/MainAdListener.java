package com.studio.ptd.instrument;

import com.google.android.gms.ads.AdListener;

/**
 * Keeps the activity so the callback can reach its loadAdRequest.
 */
class MainAdListener extends AdListener {
    final MainActivity activity;

    MainAdListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    // Ads SDK callback; requests a new ad
    @Override
    public void onAdClosed() {
        activity.loadAdRequest();
    }
}
