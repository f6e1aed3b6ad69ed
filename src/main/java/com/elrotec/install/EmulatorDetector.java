/*
 * Guesses whether the app runs on an emulator from Build strings alone; any one matching test
 * returns true.
 */
package com.elrotec.install;

import android.content.Context;
import android.os.Build;

/**
 * 根据 Build 属性判断是否为模拟器
 */
public class EmulatorDetector {
    public static final EmulatorDetector instance = new EmulatorDetector();

    public static EmulatorDetector getInstance() {
        return instance;
    }

    /**
     * The context is unused. The last test needs both BRAND and DEVICE to start with "generic".
     */
    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
