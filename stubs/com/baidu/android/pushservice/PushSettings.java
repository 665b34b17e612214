/*
 * Stand-in for Baidu Push's client SDK (com.baidu.android.pushservice), which no registry serves:
 * keeps the debug flag; while it is on, PushManager logs what it sends.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {
    static boolean debug;

    public static void enableDebugMode(Context context, boolean debug) {
        PushSettings.debug = debug;
    }
}
