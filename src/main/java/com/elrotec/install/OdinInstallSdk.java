/*
 * Public entry point that builds the install core once and forwards calls to it. The constructor
 * starts an async load of the odin_config preferences, wraps the pending result in a
 * PersistentIdentity, and creates an InstallHandler on a new background HandlerThread's looper
 * with a fresh InitCoordinator and AppConfig. init passes the app key to the core and starts it,
 * while isOdinLink answers without the core.
 */
package com.elrotec.install;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;

import com.elrotec.odininstall.listener.AppInstallListener;
import com.elrotec.odininstall.listener.AppRegisterListener;
import com.elrotec.odininstall.listener.AppShareListener;
import com.elrotec.odininstall.listener.AppWakeUpListener;

import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OdinInstallSdk {

    public CoreApi core;
    public static volatile OdinInstallSdk instance;

    /**
     * Double-checked locking on the volatile field; the first caller's context wins.
     */
    public static OdinInstallSdk getInstance(Context context) {
        if (instance == null) {
            synchronized (OdinInstallSdk.class) {
                if (instance == null) {
                    instance = new OdinInstallSdk(context);
                }
            }
        }

        return instance;
    }

    public OdinInstallSdk(Context context) {
        // 初始化前置数据
        InitCoordinator coordinator = new InitCoordinator();
        AppConfig config = new AppConfig();
        PrefsLoader preferencesLoader = new PrefsLoader();
        Future<SharedPreferences> preferences = preferencesLoader.loadPreferences(context, "odin_config", null);
        PersistentIdentity identity = new PersistentIdentity(preferences);

        HandlerThread thread = new HandlerThread("CoreHandler-Thread");
        thread.start();
        // getLooper blocks until the new thread has created its looper, so the core gets a ready
        // looper.
        Looper looper = thread.getLooper();
        core = new InstallHandler(context, looper, coordinator, identity, config);
    }

    public void init(String appKey) {
         core.init(appKey);
         core.start();
    }

    public void wakeUp(Intent intent, AppWakeUpListener appWakeUpListener) {
        // A null intent throws here; an intent without data passes a null Uri on to the core.
        Uri uri = intent.getData();
        wakeUp(uri, appWakeUpListener);
    }

    public void checkInstall(long seconds, AppInstallListener appInstallListener) {
        core.checkInstall(seconds, appInstallListener);
    }

    public void queryShare(String userid, String extendData, AppShareListener appShareListener) {
        core.queryShare(appShareListener, userid, extendData);
    }

    public void register(String userId, String email, String phoneNumber, AppRegisterListener appRegisterListener) {
        core.register(userId, email, phoneNumber, appRegisterListener);
    }

    /**
     * 判断OdinInstall通用链接
     * @param intent 传入意图，获取其中的URI进行判断
     * @return 如果host为"odininstall.io"或"odinlink.cc"（含其子域名，不区分大小写）则为true,反之则返回为false
     */
    public boolean isOdinLink (Intent intent) {
        if (intent == null) {
            return  false;
        }
        Uri uri = intent.getData();
        if (uri == null || uri.getHost() == null) {
            return false;
        }

        // Matches the host or any subdomain, ignoring case: app.OdinLink.cc matches, while
        // odinlink.cc.example.com does not because of the end anchor.
        Pattern pattern = Pattern.compile("^(.+\\.)?(odininstall\\.io|odinlink\\.cc)$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(uri.getHost());
        return matcher.find();
    }

    public final void wakeUp(Uri uri, AppWakeUpListener appWakeUpListener) {
        core.wakeUp(uri, appWakeUpListener);
    }
}
