/*
 * Reads device and app properties from Android on every call: an install id kept in its own prefs
 * file, ANDROID_ID, the build serial, the app version name, the installer package and the active
 * network type. Apart from the Context, nothing is kept in fields, so each call asks the platform
 * or prefs again. Several getters can return null when the platform has no value.
 */
package com.elrotec.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Reads device and app properties from the platform.
 */
public class DeviceInfoProvider {
    public final Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * DeviceInfo, itself made once per process, keeps the provider it gets here.
     */
    public static DeviceInfoProvider getInstance(Context context) {
        return new DeviceInfoProvider(context);
    }

    /**
     * Made once per install and kept in prefs.
     */
    public String getInstallId() {
        // Kept in its own odin_device file. PersistentIdentity.clearData removes only other keys,
        // so it never touches this one.
        SharedPreferences prefs = context.getSharedPreferences("odin_device", Context.MODE_PRIVATE);
        String installId = prefs.getString("installId", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            // commit blocks until the write is done, so an id is already stored when it is handed
            // out.
            prefs.edit().putString("installId", installId).commit();
        }
        return installId;
    }

    public Integer getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressWarnings("deprecation")
    public String getSerialNo() {
        return Build.SERIAL;
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives null rather than an exception.
            return null;
        }
    }

    /**
     * The store that installed the app, if the platform names one.
     */
    @SuppressWarnings("deprecation")
    public String getChannel() {
        // May return null when no installer was recorded for the app.
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    @SuppressWarnings("deprecation")
    public String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }
}
