// Stand-in for the ads SDK's AdListener: onAdClosed() is called when an ad is closed, and does
// nothing here.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
