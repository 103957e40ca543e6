// Stand-in for the ads library's banner listener (play-services-ads is not served here).
package com.google.android.gms.ads;

/**
 * Only onAdLoaded is declared; the library's AdListener also has callbacks such as
 * onAdFailedToLoad.
 */
public abstract class AdListener {

    /** Called when an ad has loaded. */
    public void onAdLoaded() {
    }
}
