// Stand-in for the ads library's interstitial (play-services-ads is not served here): it serves blank ads.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private FullScreenContentCallback callback;

    /** Posts a loaded blank ad to the callback on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always loads here, unlike the real load, which can call onAdFailedToLoad.
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    /** Posts shown, then dismissed, to the callback set by then. */
    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    // Dismissed at once, whereas a real ad waits for the user.
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }
}
