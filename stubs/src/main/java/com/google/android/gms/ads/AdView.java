// Stand-in for the ads SDK's banner: an empty view that a layout inflates; loading an ad only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        // The SDK reads the layout's ad size and ad unit ID attributes here, but this stub ignores
        // them.
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.d("Ads", "banner loaded for " + request.testDevice);
    }
}
