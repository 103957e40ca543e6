/*
 * Adds thin helpers over WebView settings and loads. setListener only stores its two arguments,
 * and Listener declares no callbacks.
 */
package net.welvitia.alluslaws;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The viewer's web view: loads HTML against a base URL, or a URL with or without the cache. */
public class AdvancedWebView extends WebView {

    public interface Listener {
    }

    protected Activity activity;
    protected Listener listener;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** On: laid out on a wide viewport, zoomed out to fit, as a desktop browser would; off: as a phone would. */
    public void setDesktopMode(boolean enabled) {
        getSettings().setUseWideViewPort(enabled);
        getSettings().setLoadWithOverviewMode(enabled);
    }

    public void loadHtml(String html, String baseUrl) {
        // Unlike loadData, this lets relative references in the HTML, such as a stylesheet href,
        // resolve against baseUrl. No history URL is given.
        loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    public void loadUrl(String url, boolean preventCaching) {
        if (preventCaching) {
            // The no-cache mode stays on these shared settings for every later load, and passing
            // false does not restore the default.
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        loadUrl(url);
    }
}
