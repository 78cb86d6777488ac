// Stand-in for the mobile ads SDK: no ad server is reached and no ad is shown.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Here SMART_BANNER holds no dimensions; the SDK's constant sizes itself to the screen width.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
