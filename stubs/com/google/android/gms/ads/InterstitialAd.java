// Stand-in for the ads SDK, which is not served. It acts as a device with no network: every load fails,
// answered later on the main looper, so nothing is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
