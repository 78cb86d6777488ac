// Stand-in for the mobile ads SDK: no ad server is reached and no ad is shown.
// With no ad server, a load is ready at once and show() reports the ad closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;
    private AdRequest loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Counts as loaded even if setAdUnitId was never called; the SDK throws IllegalStateException
     * when loadAd runs without a unit ID.
     */
    public void loadAd(AdRequest request) {
        loaded = request;
    }

    public boolean isLoaded() {
        return loaded != null;
    }

    /**
     * Calls onAdClosed even when nothing was loaded; the SDK's show() shows and closes nothing
     * before a load completes.
     */
    public void show() {
        loaded = null;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
