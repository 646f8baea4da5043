// Stand-in for the ads SDK's MobileAds: no ad service is reached; initialising only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.d("Ads", "initialized " + appId);
    }
}
