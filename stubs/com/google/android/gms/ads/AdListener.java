// Stand-in for the mobile ads SDK: no ad server is reached and no ad is shown.
package com.google.android.gms.ads;

/**
 * The SDK's AdListener is abstract; this stub is a concrete class.
 */
public class AdListener {

    public void onAdClosed() {
    }
}
