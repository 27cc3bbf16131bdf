// Stand-in for the old Google AdMob SDK, not the real SDK: a full-screen ad. There is no ad
// service here, so it never fills: loadAd reports onFailedToReceiveAd(NO_FILL) on the main
// thread, and show() has nothing to show.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Activity activity;
    private final String adUnitId;
    private AdListener listener;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the request and adUnitId; the AdMob SDK fetches an ad for that unit over the
     * network.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
            }
        });
    }

    /** No ad is ever received, so there is nothing to show. */
    public void show() {
    }
}
