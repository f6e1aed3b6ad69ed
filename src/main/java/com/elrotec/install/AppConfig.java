/*
 * Holds the server's wake-up stats switch and notifies one registered callback when the config is
 * loaded.
 */
package com.elrotec.install;

/**
 * Config the server sends in response headers.
 */
public class AppConfig {
    public volatile boolean wakeupStatsEnabled = false;
    public ConfigCallback callback;

    public boolean isWakeupStatsEnabled() {
        return wakeupStatsEnabled;
    }

    /**
     * Copies only the switch; the callback stays as it is.
     */
    public void copyFrom(AppConfig other) {
        wakeupStatsEnabled = other.wakeupStatsEnabled;
    }

    public void notifyLoaded() {
        if (callback != null) {
            callback.onConfigLoaded(this);
        }
    }
}
