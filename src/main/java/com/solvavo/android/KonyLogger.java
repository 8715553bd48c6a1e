/*
 * Sends log lines to android.util.Log, mapping a numeric level to a priority.
 */
package com.solvavo.android;

import android.util.Log;

public class KonyLogger {

    /**
     * Writes msg to android.util.Log. Level 0 is debug, and each level above it is one priority
     * higher, up to assert.
     */
    public void log(int level, String tag, String msg) {
        // Example: level 0 gives DEBUG, level 2 gives WARN, and level 9 is capped at ASSERT.
        Log.println(Math.min(Log.DEBUG + level, Log.ASSERT), tag, msg);
    }
}
