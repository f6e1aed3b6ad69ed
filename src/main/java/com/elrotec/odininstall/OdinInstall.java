/*
 * Static entry point that reads an app key and secret from the manifest meta-data, builds the
 * shared OdinInstallSdk instance once, and then forwards wake-up, install, share and register
 * requests to it. Every public request except isOdinIntent first calls checkInit. When init has
 * not finished, the listener-based calls answer at once with null arguments and never reach the
 * proxy. The proxy and the init flag are static state shared by all callers, so init must run
 * before any request.
 */
package com.elrotec.odininstall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elrotec.install.ApiHost;
import com.elrotec.install.InstallLog;
import com.elrotec.install.OdinInstallSdk;
import com.elrotec.odininstall.listener.AppInstallListener;
import com.elrotec.odininstall.listener.AppRegisterListener;
import com.elrotec.odininstall.listener.AppShareListener;
import com.elrotec.odininstall.listener.AppWakeUpListener;

/**
 * SDK入口类
 */
public class OdinInstall {

    /**
     * Set only on the first successful init; every request method reaches the SDK through it.
     */
    public static OdinInstallSdk proxy;

    /**
     * Volatile so that checkInit on any thread sees true once init has finished, without taking
     * the class lock.
     */
    public static volatile boolean init = false;

    public static String SDK_VERSION = "1.0.1";

    /**
     * Convenience form of init: a missing meta-data entry yields an empty string, so the
     * three-argument init then throws IllegalArgumentException.
     */
    public static void init(Context context) {
        String appKey = getAppKey(context);
        String appSecret = getAppSecret(context);
        OdinInstall.init(context,appKey,appSecret);
    }
    public static String getAppKey(Context context) {
        Object obj = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                obj = applicationInfo.metaData.get("Odin-AppKey");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Meta-data values are typed, so a numeric value such as 12345 comes back as an Integer
        // and String.valueOf turns it into "12345". A missing entry or a failed package lookup
        // leaves obj null, and the method returns "".
        if (obj != null) {
            try {
                return String.valueOf(obj);
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Same lookup as getAppKey but for the Odin-Secret entry, also falling back to "".
     */
    public static String getAppSecret(Context context) {
        Object obj = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                obj = applicationInfo.metaData.get("Odin-Secret");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (obj != null) {
            try {
                return String.valueOf(obj);
            } catch (Exception e) {
            }
        }
        return "";
    }
    /**
     * 初始化
     *
     * @param context   上下文
     * @param appKey 开发者应用的appKey
     * @param appSecret 开发者应用的appSecret
     */
    public static void init(Context context,String appKey,String appSecret) {
        if(context == null) {
            throw new IllegalArgumentException("context不能为空");
        }
        if(TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("请在AndroidManifest.xml中配置OpenInstall提供的AppKey");
        }
        if(TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("请在AndroidManifest.xml中配置 OdinInstall 提供的AppSecret");
        }
        if(InstallLog.enabled) {
            InstallLog.debug("SDK VERSION : %s","1.1");
        }
        // Checking init inside the class lock makes concurrent first calls set up only once. Any
        // later call, even with another key or secret, changes nothing.
        synchronized (OdinInstall.class) {
            if (!init) {
                if (proxy == null) {
                    proxy = OdinInstallSdk.getInstance(context);
                    // The key and secret are set before init starts, as its request sends them.
                    ApiHost.init(context,appKey,appSecret);
                    proxy.init(appKey);
                }
                init = true;
            }
        }
    }

    /**
     * 设置调试模式，仅用于调试用
     *
     * @param debug true开启 false关闭
     */
    public static void setDebug(boolean debug){
        // Shared switch checked at every InstallLog call site here, including the error message in
        // checkInit.
        InstallLog.enabled = debug;
    }

    /**
     * 判断Intent是否为Odin唤起链接
     */
    public static boolean isOdinIntent(Intent intent) {
        // Uses proxy directly without checkInit, so it needs init to have run first; getWakeUp
        // reaches it only after the check passes.
        return proxy.isOdinLink(intent);
    }

    /**
     * 唤起，若存在被唤起参数，则会回调。
     */
    public static boolean getWakeUp(Intent intent, AppWakeUpListener listener) {
        // Returns false both when init is missing and when the intent is not an Odin link; only
        // true means the listener was handed to wakeUp.
        if(!checkInit()) {
            return false;
        }
        if(isOdinIntent(intent)){
            proxy.wakeUp(intent, listener);
            return true;
        }
        return false;
    }

    /**
     * 获取安装数据
     * @param listener 回调监听接口
     */
    public static void getInstall(AppInstallListener listener) {
        // Passes a time of 0 on to checkInstall.
        getInstall(listener, 0);
    }

    /**
     * 获取安装数据
     *
     * @param listener 回调监听接口
     * @param time     时间（毫秒）
     */
    public static void getInstall(AppInstallListener listener, int time) {
        if(!checkInit()) {
            // When not initialized, the listener is still called, with nulls, so a caller waiting
            // on it gets an answer.
            listener.onInstallFinish(null,null);
            return;
        }
        proxy.checkInstall(time,listener);
    }

    /**
     * 获取当前用户的分享链接
     *
     * @param listener 回调监听接口
     */
    public static void getShareUrl(String userId,String extendData,AppShareListener listener) {
        if(!checkInit()) {
            listener.shareUrl(null,null);
            return;
        }
        proxy.queryShare(userId,extendData,listener);
    }

    /**
     * 注册上报
     * @param userId 链接userId
     * @param email 邮箱
     * @param phoneNumber 电话号码
     * @param listener 设置监听接口
     */
    public static void reportRegister(String userId,String email ,String phoneNumber ,AppRegisterListener listener) {
        if(!checkInit()) {
            listener.onRegisterRecive(null,null);
            return;
        }
        proxy.register(userId,email,phoneNumber,listener);
    }

    //校验是否已初始化
    public static boolean checkInit() {
        // Logs only when debug is on; the boolean result is what the request methods act on.
        if(!init) {
            if(InstallLog.enabled) {
                InstallLog.error("请先完成初始化init（Context context）的调用");
            }
            return false;
        }
        return true;
    }




}
