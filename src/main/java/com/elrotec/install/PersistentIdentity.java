/*
 * Wraps the SDK's SharedPreferences, which arrive as a Future, and reads and writes the init
 * state, init body, init error and wake-up switch. Every method first blocks in prefs until that
 * Future is done, so calling any of them early stalls the caller until loading ends. Writes use
 * commit, so each returns after the value is on disk. Only the init state key includes the app
 * key; the other keys are shared by all app keys.
 */
package com.elrotec.install;

import android.content.SharedPreferences;

import com.elrotec.odininstall.data.InitState;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Init state (per app key), init body and error, and the server's config, kept in the SDK's prefs.
 */
public class PersistentIdentity {
    /**
     * A prefix; for example, app key abc gives initState_abc.
     */
    public static final String KEY_INIT_STATE = "initState_";
    public static final String KEY_INIT_BODY = "initBody";
    public static final String KEY_INIT_ERROR = "initError";
    public static final String KEY_WAKEUP_STATS = "wakeupStatsEnabled";

    public final Future<SharedPreferences> preferences;

    public PersistentIdentity(Future<SharedPreferences> preferences) {
        this.preferences = preferences;
    }

    /**
     * Blocks until PrefsLoader has loaded the prefs.
     */
    public SharedPreferences prefs() {
        try {
            return preferences.get();
        } catch (InterruptedException | ExecutionException e) {
            // A failed load reaches every caller as IllegalStateException, each time, because get
            // rethrows the same failure.
            throw new IllegalStateException("odin prefs unavailable", e);
        }
    }

    public InitState loadInitState(String appKey) {
        String state = prefs().getString(KEY_INIT_STATE + appKey, null);
        // valueOf expects the enum name, such as SUCCESS, not the display text; a stored string
        // that is not a name throws IllegalArgumentException.
        return state == null ? InitState.NONE : InitState.valueOf(state);
    }

    public void saveInitState(String appKey, InitState state) {
        // Stores name(), so loadInitState can read it back with valueOf.
        prefs().edit().putString(KEY_INIT_STATE + appKey, state.name()).commit();
    }

    /**
     * Removes the init body, error and config; the stored init state stays.
     */
    public void clearData() {
        prefs().edit().remove(KEY_INIT_BODY).remove(KEY_INIT_ERROR).remove(KEY_WAKEUP_STATS).commit();
    }

    public void saveInitBody(String body) {
        prefs().edit().putString(KEY_INIT_BODY, body).commit();
    }

    public String getInitBody() {
        return prefs().getString(KEY_INIT_BODY, null);
    }

    public void saveInitError(String message) {
        prefs().edit().putString(KEY_INIT_ERROR, message).commit();
    }

    public String getInitError() {
        return prefs().getString(KEY_INIT_ERROR, null);
    }

    public AppConfig loadConfig() {
        AppConfig config = new AppConfig();
        // A missing key gives false, the same as AppConfig's default.
        config.wakeupStatsEnabled = prefs().getBoolean(KEY_WAKEUP_STATS, false);
        return config;
    }

    public void saveConfig(AppConfig config) {
        prefs().edit().putBoolean(KEY_WAKEUP_STATS, config.isWakeupStatsEnabled()).commit();
    }
}
