// Stand-in for the ads SDK's ad listener: a() is called when an ad is closed, and does nothing here.
package com.google.android.gms.ads;

public class b_2 {
    public void a() {
    }
}
