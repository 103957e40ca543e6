/*
 * Only writes an info line to the log when the viewer closes.
 */
package net.welvitia.alluslaws;

import android.util.Log;

/** Events of the law viewer. */
public class ViewerEvents {

    public static void onViewerClosed() {
        Log.i("ViewerEvents", "viewer closed");
    }
}
