/*
 * The test helpers reset the SDK's static singletons between tests, optionally wiping its prefs,
 * set the app's manifest meta-data through Robolectric, and wait for listener results with a
 * bound.
 */
package com.elrotec.odininstall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.elrotec.install.BaseInstallHandler;
import com.elrotec.install.ClipboardCleaner;
import com.elrotec.install.DeviceInfo;
import com.elrotec.install.OdinInstallSdk;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * What the tests and the example share: a fresh SDK, the app's meta-data, and listener results.
 */
public class SdkTestSupport {

    /**
     * Drops the SDK's singletons; with wipePrefs the next init runs as on a new device.
     */
    public static void resetSdk(Context context, boolean wipePrefs) throws InterruptedException {
        // proxy is null when no init ran, so there is no executor to drain.
        if (OdinInstall.proxy != null) {
            // Init stores its final state just after releasing waiters; let that finish first.
            ThreadPoolExecutor executor = ((BaseInstallHandler) OdinInstall.proxy.core).executor;
            // shutdown lets already-queued tasks finish but takes no new ones. If they run past
            // two seconds, the reset goes on anyway, because the result of awaitTermination is
            // ignored.
            executor.shutdown();
            executor.awaitTermination(2, TimeUnit.SECONDS);
        }
        OdinInstall.init = false;
        OdinInstall.proxy = null;
        // Every singleton is cleared, so the next init builds fresh ones rather than reusing state
        // from an earlier test.
        OdinInstallSdk.instance = null;
        DeviceInfo.instance = null;
        ClipboardCleaner.instance = null;
        if (wipePrefs) {
            // commit writes synchronously, so the wipe is finished before the next init reads the
            // prefs.
            context.getSharedPreferences("odin_config", Context.MODE_PRIVATE).edit().clear().commit();
            context.getSharedPreferences("odin_device", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** The app's part: the key and secret in its manifest meta-data. */
    public static void setMetaData(Context context, String appKey, String appSecret) throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("Odin-AppKey", appKey);
        metaData.putString("Odin-Secret", appSecret);
        // The meta-data is written into Robolectric's package info, so the SDK reading the
        // application info sees the key and secret.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /** The next pair a listener received, waited for since listeners run on SDK threads. */
    public static Object[] next(BlockingQueue<Object[]> results) throws InterruptedException {
        Object[] result = results.poll(20, TimeUnit.SECONDS);
        // A null from poll means 20 seconds passed with no call. Throwing makes the test fail with
        // a clear reason instead of hanging.
        if (result == null) {
            throw new IllegalStateException("listener was not called");
        }
        return result;
    }
}
