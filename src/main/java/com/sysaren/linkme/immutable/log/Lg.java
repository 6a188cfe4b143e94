package com.sysaren.linkme.immutable.log;

import android.util.Log;

/**
 * The app's log, written through android.util.Log under one tag.
 */
public class Lg {

    private static final String TAG = "Lg";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
