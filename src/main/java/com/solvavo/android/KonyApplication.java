/*
 * Holds the single KonyLogger the app shares, created when the class loads.
 */
package com.solvavo.android;

public class KonyApplication {

    private static final KonyLogger logger = new KonyLogger();

    public static KonyLogger getKonyLoggerInstance() {
        return logger;
    }
}
