package com.studio.ptd.instrument;

import com.google.android.gms.ads.b_2;

/**
 * Keeps the activity so the callback can reach its loadAdRequest.
 */
class MainAdListener extends b_2 {
    final MainActivity activity;

    MainAdListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    // Ads SDK callback; requests a new ad
    @Override
    public void a() {
        activity.loadAdRequest();
    }
}
