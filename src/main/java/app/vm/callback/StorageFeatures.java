/*
 * Decides whether the app is under scoped storage, which sends save mode 1 through a MediaStore
 * copy instead of the public Movies folder.
 */
package app.vm.callback;

import android.os.Build;
import android.os.Environment;

public class StorageFeatures {

    /**
     * Scoped storage applies from Android 10 (Q) on, unless the app runs with legacy external
     * storage.
     */
    public static boolean isScopedStorage() {
        // Example: API 28 gives false whatever the flag. API 29 gives true unless legacy external
        // storage is on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }
}
