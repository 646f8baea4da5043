/*
 * Declares seven public static integer constants with consecutive values; as final primitives they
 * are inlined into any code that reads them.
 */
package com.google.android.gms.ads.d;

public final class a_2 {
    public static final int s1 = 2131623988;
    public static final int s2 = 2131623989;
    public static final int s3 = 2131623990;
    public static final int s4 = 2131623991;
    public static final int s5 = 2131623992;
    public static final int s6 = 2131623993;
    public static final int s7 = 2131623994;
}
