/*
 * A process-wide logging switch and formatter. TaggedLogger uses the same switch and format rules.
 */
package com.elrotec.install;

import android.util.Log;

/**
 * SDK 日志，仅在 OdinInstall.setDebug(true) 后输出
 */
public class InstallLog {
    public static final String TAG = "OdinInstall";
    /**
     * volatile, so turning it on from one thread takes effect for logging on all threads.
     */
    public static volatile boolean enabled = false;

    public static void debug(String format, Object... args) {
        if (enabled) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void warn(String format, Object... args) {
        if (enabled) {
            Log.w(TAG, format(format, args));
        }
    }

    public static void error(String format, Object... args) {
        if (enabled) {
            Log.e(TAG, format(format, args));
        }
    }

    /**
     * A message without args is logged as it is, so a '%' in it needs no escaping.
     */
    static String format(String format, Object... args) {
        // With arguments, String.format rules apply, so fewer arguments than placeholders throws.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
