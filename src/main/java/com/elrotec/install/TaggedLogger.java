/*
 * Logs like InstallLog but under a tag for each class, sharing InstallLog's switch and format
 * rules.
 */
package com.elrotec.install;

import android.util.Log;

/**
 * Logs under a class's name while InstallLog.enabled is set.
 */
public class TaggedLogger {
    public final String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    public static TaggedLogger forClass(Class<?> type) {
        // For example, ResultTask gives the tag "ResultTask", and an anonymous class gives an
        // empty tag.
        return new TaggedLogger(type.getSimpleName());
    }

    public void debug(String format, Object... args) {
        if (InstallLog.enabled) {
            Log.d(tag, InstallLog.format(format, args));
        }
    }

    public void error(String format, Object... args) {
        if (InstallLog.enabled) {
            Log.e(tag, InstallLog.format(format, args));
        }
    }
}
