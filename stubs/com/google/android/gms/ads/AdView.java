// Stand-in for the ads library's banner view (play-services-ads is not served here): it serves blank ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Posts the ad-loaded callback to the main thread, to whichever listener is set by then. */
    public void loadAd(AdRequest request) {
        // Reports success with nothing fetched; the library's AdView fetches an ad and may report
        // failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
