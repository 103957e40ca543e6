/*
 * Copies a packaged asset byte for byte into a file named path + ".temp", overwriting any earlier
 * copy, and reports the outcome as a boolean.
 */
package common.app.data;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies assets out to the files directory. */
public class AssetCopier {

    /** Copies the asset name to path + ".temp"; false when the asset can't be read or the file written. */
    public static boolean copyToTemp(Context context, String name, String path) {
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(path + ".temp")) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1, writing only the n bytes each read
            // filled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
