// Stand-in for the ads library's full-screen ad callback (play-services-ads is not served here).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    /** Called when the ad is shown. */
    public void onAdShowedFullScreenContent() {
    }

    /** Called when the ad is dismissed. */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
