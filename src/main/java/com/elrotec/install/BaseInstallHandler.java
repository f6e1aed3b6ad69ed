/*
 * The base of a message-driven core. Each CoreApi call is packed into a HandlerParams and posted
 * to this Handler's Looper as a numbered message: 1 start, 2 wake-up, 3 install check, 4 share
 * query, 11 register, 12 wake-up stat. These numbers must match what the subclass handles.
 * buildHeaders assembles the request headers from ApiHost and DeviceInfo. handleHeaders writes the
 * server's config back into the shared AppConfig and stores it through PersistentIdentity.
 */
package com.elrotec.install;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.elrotec.odininstall.OdinInstall;
import com.elrotec.odininstall.listener.AppInstallListener;
import com.elrotec.odininstall.listener.AppRegisterListener;
import com.elrotec.odininstall.listener.AppShareListener;
import com.elrotec.odininstall.listener.AppWakeUpListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Turns CoreApi calls into the messages that InstallHandler.handleMessage reads, and builds and
 * reads the request and response headers.
 */
public abstract class BaseInstallHandler extends Handler implements CoreApi {
    /**
     * Response header with the server's wake-up stats switch, "true" or "false".
     */
    public static final String HEADER_WAKEUP_STATS = "X-Wakeup-Stats";

    public final Context context;
    public final InitCoordinator initCoordinator;
    public final PersistentIdentity persistentIdentity;
    /**
     * Shared with the caller and changed in place by handleHeaders, so every holder of this object
     * sees the new switch.
     */
    public final AppConfig config;
    /**
     * volatile, because init sets it on the caller's thread while the handler thread reads it.
     */
    public volatile String appKey;
    public final ClipboardCleaner clipboard;
    public final DeviceInfo deviceInfo;
    public final ThreadPoolExecutor executor;
    public final ThreadPoolExecutor requestExecutor;

    /**
     * Runs on the caller's thread, so the clipboard cleaner binds to its Looper.
     */
    public BaseInstallHandler(Context context, Looper looper, InitCoordinator initCoordinator,
                              PersistentIdentity persistentIdentity, AppConfig config) {
        super(looper);
        this.context = context;
        this.initCoordinator = initCoordinator;
        this.persistentIdentity = persistentIdentity;
        this.config = config;
        this.clipboard = ClipboardCleaner.getInstance(context);
        this.deviceInfo = DeviceInfo.getInstance(context);
        // Both executors are made from inside this constructor, before the subclass's own fields
        // are set, so those factory methods must not rely on those fields.
        this.executor = createInstallExecutor();
        this.requestExecutor = createRequestExecutor();
    }

    public abstract ThreadPoolExecutor createInstallExecutor();

    public abstract ThreadPoolExecutor createRequestExecutor();

    @Override
    public void init(String appKey) {
        // Stored directly rather than through a message.
        this.appKey = appKey;
    }

    @Override
    public void start() {
        sendEmptyMessage(1);
    }

    @Override
    public void wakeUp(Uri uri, AppWakeUpListener listener) {
        sendMessage(obtainMessage(2, new HandlerParams(uri, listener)));
    }

    @Override
    public void checkInstall(long seconds, AppInstallListener listener) {
        // The wait limit goes in HandlerParams.timeout, and data stays null.
        sendMessage(obtainMessage(3, new HandlerParams(null, listener, seconds)));
    }

    @Override
    public void queryShare(AppShareListener listener, String userId, String extendData) {
        // The body is turned into a JSON string on the caller's thread, so the handler receives
        // only text.
        Map<String, Object> data = new HashMap<>();
        data.put("userId", userId);
        data.put("data", extendData);
        sendMessage(obtainMessage(4, new HandlerParams(new JSONObject(data).toString(), listener)));
    }

    @Override
    public void register(String userId, String email, String phone, AppRegisterListener listener) {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", userId);
        data.put("email", email);
        data.put("phone", phone);
        sendMessage(obtainMessage(11, new HandlerParams(new JSONObject(data).toString(), listener)));
    }

    public void statWakeUp(String channel) {
        // There is no listener; the channel string is the whole payload.
        sendMessage(obtainMessage(12, new HandlerParams(channel, null)));
    }

    public Map<String, String> buildHeaders() {
        // Built fresh on each call, so the install id and network type are read again for every
        // request. Null values are allowed, and post leaves them out.
        Map<String, String> headers = new HashMap<>();
        // Read at call time. Until ApiHost.init has run, both values are null and so are not sent.
        headers.put("appKey", ApiHost.appKey);
        headers.put("appSecret", ApiHost.appSecret);
        headers.put("sdkVersion", OdinInstall.SDK_VERSION);
        headers.put("installId", deviceInfo.getInstallId());
        headers.put("osVersion", deviceInfo.getOsVersion());
        headers.put("apiLevel", String.valueOf(deviceInfo.getSdkVersion()));
        headers.put("deviceId", deviceInfo.getDeviceId());
        headers.put("serialNo", deviceInfo.getSerialNo());
        headers.put("appVersion", deviceInfo.getAppVersion());
        headers.put("channel", deviceInfo.getChannel());
        headers.put("networkType", deviceInfo.getNetworkType());
        return headers;
    }

    /**
     * Applies and stores the config that the server sends; an answer without it changes nothing.
     */
    public void handleHeaders(Map<String, String> headers) {
        String wakeupStats = headers.get(HEADER_WAKEUP_STATS);
        if (wakeupStats != null) {
            // Any value other than "true" (case ignored) turns the switch off; for example, "yes"
            // gives false.
            config.wakeupStatsEnabled = Boolean.parseBoolean(wakeupStats);
            // Stored at once, so a later process starts from the last switch the server sent.
            persistentIdentity.saveConfig(config);
        }
    }
}
