/*
 * The host activity that widgets are placed into. It records itself and the application context in
 * static fields when created, so code without a Context, such as RecordingFiles, can reach them.
 * It clears the activity reference when destroyed. It also offers a way to post work to the main
 * thread.
 */
package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The running app's activity. It has no screen of its own: the app puts its widgets into it.
 */
public class KonyMain extends Activity {

    /**
     * Read once when the class loads; later changes to Build.VERSION.SDK_INT are not seen here.
     */
    public static int mSDKVersion = Build.VERSION.SDK_INT;

    /**
     * The latest created instance. onDestroy clears it only if it still points at the instance
     * being destroyed, so a newer activity created before an older one is destroyed stays
     * registered.
     */
    private static KonyMain actContext;
    private static Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actContext = this;
        // Kept for the life of the process and never cleared; null only until the first onCreate.
        appContext = getApplicationContext();
    }

    @Override
    protected void onDestroy() {
        if (actContext == this) {
            actContext = null;
        }
        super.onDestroy();
    }

    /**
     * Returns the KonyMain that is alive now, or null when there is none.
     */
    public static KonyMain getActContext() {
        return actContext;
    }

    /**
     * Returns null before any KonyMain has been created, and getOutputFile would then fail on it.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static void runOnMainThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs on a later looper turn,
        // never inside this call.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
