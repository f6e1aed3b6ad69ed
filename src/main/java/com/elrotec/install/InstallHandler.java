package com.elrotec.install;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.elrotec.odininstall.data.InitState;
import com.elrotec.odininstall.data.InstallData;
import com.elrotec.odininstall.data.ShareData;
import com.elrotec.odininstall.data.UpUserData;
import com.elrotec.odininstall.listener.AppInstallListener;
import com.elrotec.odininstall.listener.AppRegisterListener;
import com.elrotec.odininstall.listener.AppShareListener;
import com.elrotec.odininstall.listener.AppWakeUpListener;
import com.elrotec.odininstall.model.AppData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the SDK's queued requests (init, wake-up, install, share, register, wake-up report) on a
 * Looper and runs the blocking work on executors, so network calls stay off the looper thread.
 */
public class InstallHandler extends BaseInstallHandler {
    public TaggedLogger logger = TaggedLogger.forClass(InstallHandler.class);

    public InstallHandler(Context context, Looper looper, InitCoordinator coordinator, PersistentIdentity persistentIdentity, AppConfig config) {
        super(context, looper, coordinator, persistentIdentity, config);
    }

    @Override
    public ThreadPoolExecutor createInstallExecutor() {
        // Three threads and a queue of ten, so at most thirteen tasks are held at once. The
        // rejection handler does nothing, so a fourteenth concurrent submission is discarded and
        // its listener is never called.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3,3,60, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(10), new ThreadFactory() {
            private AtomicInteger counter = new AtomicInteger(1);
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread t = new Thread(r);
                t.setName("install -"+counter.getAndIncrement());
                return t;
            }
        }, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

            }
        });
        // Lets even the three core threads exit after 60 seconds idle, so the pool holds no
        // threads when unused.
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }

    @Override
    public ThreadPoolExecutor createRequestExecutor() {
        // Same sizing and rejection behaviour as the install pool; only the thread name prefix
        // differs.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3,3,60, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(10), new ThreadFactory() {
            private AtomicInteger counter = new AtomicInteger(1);
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread t = new Thread(r);
                t.setName("insta-f"+counter.getAndIncrement());
                return t;
            }
        }, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

            }
        });
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }

    /**
     * Dispatches on msg.what: 1 init, 2 wake-up decode, 3 install decode, 4 share URL, 11 register
     * report, 12 wake-up report. Any other value is ignored. For every value except 1, msg.obj
     * must be a HandlerParams whose data and listener have the types cast below, or a
     * ClassCastException is thrown here.
     */
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            runInit();
        } else if(msg.what == 2) {
            HandlerParams params = (HandlerParams) msg.obj;
            Uri data = (Uri) params.getData();
            AppWakeUpListener wakeUpListener = (AppWakeUpListener) params.getListener();
            decodeWakeUp(data, wakeUpListener);
        } else if(msg.what == 3) {
            HandlerParams params = (HandlerParams) msg.obj;
            AppInstallListener installListener = (AppInstallListener) params.getListener();
            long timeout = params.getTimeout();
            // A non-positive timeout becomes 10 before it reaches decodeInstall.
            decodeInstall(normalizeSeconds(timeout), installListener);
        } else if(msg.what == 12) {
            HandlerParams params = (HandlerParams) msg.obj;
            String channelCode = (String) params.getData();
            reportWakeUp(channelCode);
        } else if(msg.what == 11) {
            HandlerParams params = (HandlerParams) msg.obj;
            AppRegisterListener registerListener = (AppRegisterListener) params.getListener();
            String registerUserJson = (String) params.getData();
            JsonHelper jsonHelper = new JsonHelper();
            // The register payload arrives as a JSON string and is turned into a map before
            // reportRegister reads userId, email and phone from it.
            HashMap<String, Object> appRegisterUserData = jsonHelper.toMap(registerUserJson);
            reportRegister(appRegisterUserData, registerListener);
        }
        else if (msg.what == 4){

            HandlerParams params = (HandlerParams) msg.obj;
            AppShareListener shareListener = (AppShareListener) params.getListener();
            String appShareData = (String) params.getData();
            JsonHelper jsonHelper = new JsonHelper();
            // requestShareUrl reads only the userId and data keys from this map; absent keys are
            // sent as null.
            HashMap<String, Object> map = jsonHelper.toMap(appShareData);
            requestShareUrl(map,shareListener);
        }
    }

    public final String buildUrl(String path) {
        return ChannelUrls.channelAppUrl + path;
    }

    /**
     * Maps any zero or negative value to a default of 10 and keeps positive values as they are,
     * e.g. -5 gives 10 and 3 gives 3.
     */
    public final long normalizeSeconds(long seconds) {
        return seconds <= 0L ? 10L : seconds;
    }

    public final void runInit() {
        Runnable initRunnable = new Runnable() {

            @Override
            public void run() {
                // A state already held in memory wins over the persisted one; only when memory has
                // none is the stored state loaded.
                InitState initState = initCoordinator.getInitState();
                if (initState == null) {
                    initState = persistentIdentity.loadInitState(appKey);
                    // NONE is written back right away, so a first run leaves a stored state even
                    // if the request below never finishes.
                    if (initState == InitState.NONE) {
                        persistentIdentity.saveInitState(appKey, initState);
                    }
                }

                // With no prior init state, any earlier persisted data is cleared before a fresh
                // init.
                if (initState == InitState.NONE) {
                    persistentIdentity.clearData();
                }

                // Only NONE, FAIL and ERROR trigger a network init; any other state falls through
                // to loading the stored config.
                if (initState == InitState.NONE || initState == InitState.FAIL || initState == InitState.ERROR) {
                    // The state is set to DOING before the request so this run is marked as in
                    // progress.
                    initCoordinator.setInitState(InitState.DOING);
                    String appInitClipboardData = clipboard.readClipData();
                    // The clipboard is read once and cleared before the request; it is cleared
                    // again on success.
                    clipboard.clearClipData();
                    HashMap<String, Object> appInitData = new HashMap<>();
                    appInitData.put("model", deviceInfo.getModel());
                    appInitData.put("buildId", deviceInfo.getBuildId());
                    appInitData.put("buildDisplay", deviceInfo.getBuildDisplay());
                    appInitData.put("brand", deviceInfo.getBrand());
                    String[] cipheredLocalIps = deviceInfo.getCipheredLocalIps();
                    appInitData.put("cipheredLocalIP", cipheredLocalIps);
                    boolean isSimulator = EmulatorDetector.getInstance().isEmulator(context);
                    if (isSimulator) {
                        if (InstallLog.enabled) {
                            InstallLog.debug("check device is emulator");
                        }
                    }
                    appInitData.put("simulator", isSimulator);
                    // Here only null is skipped, so an empty clipboard string is still sent with
                    // pb = 1. The wake-up request skips empty text as well.
                    if (appInitClipboardData != null) {
                        appInitData.put("pbHtml", appInitClipboardData);
                        appInitData.put("pb", 1);
                    }

                    DomainCheckResult appInitResult;
                    int attempt = 0;
                    long appInitRetryFailDelay;
                    // Repeats the init request for as long as the status is FAIL, so the loop ends
                    // only on SUCCESS or ERROR.
                    do {
                        appInitResult = ApiClient.create(false).request(buildUrl("/init"), buildHeaders(), appInitData);
                        // The wait grows with the attempt count: 1 for attempts 0 to 2, 5 for 3 to
                        // 7, then 10.
                        appInitRetryFailDelay = retryDelay(attempt);

                        try {
                            Object token = initCoordinator.waitRetry(appInitRetryFailDelay);
                            // A non-null result from waitRetry resets the counter; after the
                            // increment below, the next wait uses attempt 1, which is the short
                            // delay again.
                            if (token != null) {
                                attempt = 0;
                            }
                        } catch (InterruptedException ignored) {

                        }
                        ++attempt;
                    } while(appInitResult.getStatus() == DomainCheckResult.Status.FAIL);

                    // Response headers are applied before the status is checked, so they take
                    // effect on ERROR as well.
                    handleHeaders(appInitResult.getHeaders());
                    if (appInitResult.getStatus() == DomainCheckResult.Status.SUCCESS) {
                        clipboard.clearClipData();
                        persistentIdentity.saveInitBody(appInitResult.getBody());
                        initCoordinator.setInitState(InitState.SUCCESS);
                    } else if (appInitResult.getStatus() == DomainCheckResult.Status.ERROR) {
                        // 初始化失败
                        persistentIdentity.saveInitError(appInitResult.getMessage());
                        initCoordinator.setInitState(InitState.ERROR);
                        logger.error("init error : msg = %s", appInitResult.getMessage());
                    } else if (appInitResult.getStatus() == DomainCheckResult.Status.FAIL) {
                        // 初始化失败
                        persistentIdentity.saveInitError(appInitResult.getMessage());
                        initCoordinator.setInitState(InitState.FAIL);
                        logger.error("init failed : msg = %s", appInitResult.getMessage());
                    }

                    // Waiters blocked in awaitInit are released here, before the final state is
                    // persisted below.
                    initCoordinator.notifyInitFinished();
                    persistentIdentity.saveInitState(appKey, initCoordinator.getInitState());
                    logger.debug("init end : state = %s", initCoordinator.getInitState().getDisplay());

                } else {
                    AppConfig storeConfig = persistentIdentity.loadConfig();
                    // On an already-settled state, the persisted config is copied into the live
                    // one, waiters in awaitInit are released and listeners are told it has loaded.
                    config.copyFrom(storeConfig);
                    initCoordinator.setInitState(initState);
                    initCoordinator.notifyInitFinished();
                    config.notifyLoaded();
                }

            }

            /**
             * 获取重试间隔
             */
            private long retryDelay(int attempt) {
                // Example: attempt 0, 1 or 2 gives 1; attempt 5 gives 5; attempt 8 or more gives
                // 10.
                if (attempt < 3) {
                    return 1L;
                } else {
                    return attempt < 8 ? 5L : 10L;
                }
            }
        };

        super.executor.execute(initRunnable);
    }

    public final void decodeWakeUp(Uri data, AppWakeUpListener wakeUpListener) {
        Callable<DomainCheckResult> callable = new Callable<DomainCheckResult>() {
            @Override
            public DomainCheckResult call() {
                // Waits for init with no timeout; if init did not succeed, the result is an ERROR
                // with code -12 carrying the stored init error.
                boolean isInited = initCoordinator.awaitInit();
                DomainCheckResult result;
                if (!isInited) {
                    String initError = persistentIdentity.getInitError();
                    result = new DomainCheckResult(DomainCheckResult.Status.ERROR, -12);
                    result.setMessage("初始化时错误：" + initError);
                    return result;
                } else if (data == null) {
                    HashMap<String, Object> requestData = new HashMap<>();
                    requestData.put("model", deviceInfo.getModel());
                    requestData.put("buildId", deviceInfo.getBuildId());
                    requestData.put("buildDisplay", deviceInfo.getBuildDisplay());
                    requestData.put("brand", deviceInfo.getBrand());
                    String[] cipheredLocalIps = deviceInfo.getCipheredLocalIps();
                    requestData.put("cipheredLocalIP", cipheredLocalIps);
                    String clipboardData = clipboard.readClipData();
                    clipboard.clearClipData();
                    if (!TextUtils.isEmpty(clipboardData)) {
                        requestData.put("pbHtml", clipboardData);
                        requestData.put("pb", 1);
                    }

                    DomainCheckResult response = ApiClient.create(true)
                            .request(buildUrl("/rouse"), buildHeaders(), requestData);
                    handleHeaders(response.getHeaders());
                    result = response;
                } else {
                    List<String> paths = data.getPathSegments();
                    if (paths != null && paths.size() > 0) {
                        String path = paths.get(0);
                        // A URI whose first path segment is "c" (any case) is decoded locally from
                        // its channelCode and bind query parameters, with no network call.
                        if (path.equalsIgnoreCase("c")) {
                            if (paths.size() > 0) {
                                try {
                                    String channelCode = data.getQueryParameter("channelCode");
                                    String bind = Base64Decoder.decodeBase64WithFlags(
                                            data.getQueryParameter("bind"), Base64.URL_SAFE);
                                    JSONObject ret = new JSONObject();
                                    ret.put("bind", bind);
                                    ret.put("channelCode", channelCode);
                                    logger.debug("parse local wakeup-data : %s", bind + "" +
                                            channelCode);
                                    // Code 1 marks a locally built body; the callback parses it
                                    // with parseAppData rather than InstallData.
                                    result = new DomainCheckResult(DomainCheckResult.Status.SUCCESS, 1);
                                    result.setBody(ret.toString());
                                } catch (Exception e) {
                                    // A failed local parse still reports SUCCESS with an empty
                                    // body, so the listener receives a null AppData and no error.
                                    result = new DomainCheckResult(DomainCheckResult.Status.SUCCESS, 1);
                                    result.setBody("");
                                }
                            } else {
                                result = new DomainCheckResult(DomainCheckResult.Status.SUCCESS, 1);
                                result.setBody("");
                            }
                        } else {
                            // An unrecognised URI also reports SUCCESS with only a warning message
                            // and no body set.
                            result = new DomainCheckResult(DomainCheckResult.Status.SUCCESS, 1);
                            result.setMessage("The wakeup parameter is invalid");
                        }
                    } else {
                        result = new DomainCheckResult(DomainCheckResult.Status.SUCCESS, 1);
                        result.setMessage("The wakeup parameter is invalid");
                    }
                }

                // The clipboard is cleared on every path that reaches here, including the local
                // URI branches.
                clipboard.clearClipData();
                return result;
            }
        };

        CheckCallback onCheckCallback = new CheckCallback() {
            @Override
            public void onResult(DomainCheckResult result) {
                AppData ret = null;
                if (result.getStatus() == DomainCheckResult.Status.SUCCESS) {
                    if (InstallLog.enabled) {
                        InstallLog.debug("decodeWakeUp success : %s", result.getBody());
                    }

                    if (!TextUtils.isEmpty(result.getMessage())) {
                        if (InstallLog.enabled) {
                            InstallLog.warn("decodeWakeUp warning : %s", result.getMessage());
                        }
                    }

                    try {
                        ret = new AppData();
                        // Code 1 results come from the local URI branches; all others, including
                        // server responses, go through InstallData.fromJson.
                        if (result.getCode() == 1) {
                            ret = parseAppData(result.getBody());
                        } else {
                            InstallData installData = InstallData.fromJson(result.getBody());
                            ret.setChannel(installData.getChannelCode());
                            ret.setData(installData.getBind());
                        }

                        if (wakeUpListener != null) {
                            wakeUpListener.onWakeUpFinish(ret, null);
                        }

                        // parseAppData returns null for an empty body, so the wake-up stat is sent
                        // only when real channel data was found.
                        if (ret != null && !ret.isEmpty()) {
                            statWakeUp(ret.getChannel());
                        }
                    } catch (JSONException e) {
                        if (InstallLog.enabled) {
                            InstallLog.error("decodeWakeUp error : %s", e.toString());
                        }

                        if (wakeUpListener != null) {
                            wakeUpListener.onWakeUpFinish(null, null);
                        }
                    }
                } else {
                    if (InstallLog.enabled) {
                        InstallLog.error("decodeWakeUp fail : %s", result.getMessage());
                    }

                    if (wakeUpListener != null) {
                        com.elrotec.odininstall.model.Error decodeWakeUpError = new com.elrotec.odininstall.model.Error(result.getCode(), result.getMessage());
                        wakeUpListener.onWakeUpFinish(null, decodeWakeUpError);
                    }
                }

            }
        };
        ResultTask wakeupTask = new ResultTask(requestExecutor, callable, onCheckCallback);
        super.executor.execute(wakeupTask);
    }

    public final void decodeInstall(long seconds, AppInstallListener installListener) {
        Callable<DomainCheckResult> callable = new Callable<DomainCheckResult>() {
            public DomainCheckResult call() {
                // Unlike the other requests, the wait for init is bounded by the same seconds that
                // are also set as the task's timeout below.
                boolean isInited = initCoordinator.awaitInit(seconds);
                DomainCheckResult response;
                String body;
                if (!isInited) {
                    body = persistentIdentity.getInitError();
                    response = new DomainCheckResult(DomainCheckResult.Status.ERROR, -12);
                    response.setMessage("初始化时错误：" + body);
                } else {
                    // No network call is made; the install result is the init body saved by
                    // runInit, returned with code 0.
                    body = persistentIdentity.getInitBody();
                    response = new DomainCheckResult(DomainCheckResult.Status.SUCCESS, 0);
                    response.setBody(body);
                    handleHeaders(response.getHeaders());
                }

                return response;
            }
        };
        CheckCallback callback = new CheckCallback() {
            @Override
            public void onResult(DomainCheckResult result) {
                AppData ret = null;
                if (result.getStatus() == DomainCheckResult.Status.SUCCESS) {
                    if (InstallLog.enabled) {
                        InstallLog.debug("decodeInstall success : %s", result.getBody());
                    }

                    if (!TextUtils.isEmpty(result.getMessage())) {
                        if (InstallLog.enabled) {
                            InstallLog.warn("decodeInstall warning : %s", result.getMessage());
                        }
                    }

                    try {
                        InstallData installData = InstallData.fromJson(result.getBody());
                        ret = new AppData();
                        ret.setChannel(installData.getChannelCode());
                        ret.setData(installData.getBind());
                        if (installListener != null) {
                            installListener.onInstallFinish(ret, null);
                        }
                    } catch (JSONException e) {
                        if (InstallLog.enabled) {
                            InstallLog.error("decodeInstall error : %s", e.toString());
                        }

                        if (installListener != null) {
                            installListener.onInstallFinish(null, null);
                        }
                    }
                } else {
                    if (InstallLog.enabled) {
                        InstallLog.error("decodeInstall fail : %s", result.getMessage());
                    }

                    if (installListener != null) {
                        com.elrotec.odininstall.model.Error error = new com.elrotec.odininstall.model.Error(result.getCode(), result.getMessage());
                        installListener.onInstallFinish(null, error);
                    }
                }

            }
        };
        ResultTask installTask = new ResultTask(this.requestExecutor, callable, callback);
        installTask.setTimeout(seconds);
        super.executor.execute(installTask);
    }

    /**
     * 上报打开次数
     *
     * @param channelCode 渠道号，当为空时仅上报打开的次数
     */
    public final void reportWakeUp(String channelCode) {
        Runnable reportRunnable = new Runnable() {

            @Override
            public void run() {
                // Either failing condition only logs; no request is sent and there is no listener
                // to notify.
                boolean isInited = initCoordinator.awaitInit();
                if (!isInited) {
                    String errorMsg = persistentIdentity.getInitError();
                    if (InstallLog.enabled) {
                        InstallLog.debug("初始化时错误：" + errorMsg);
                    }

                } else if (!config.isWakeupStatsEnabled()) {
                    if (InstallLog.enabled) {
                        InstallLog.debug("wakeupStatsEnabled is disable");
                    }

                } else {
                    Map<String, Object> requestData = new HashMap<>();
                    // The channelCode key is omitted entirely when the code is null or empty.
                    if (!TextUtils.isEmpty(channelCode)) {
                        requestData.put("channelCode", channelCode);
                    }

                    DomainCheckResult response = ApiClient.create(true)
                            .request(buildUrl("/wake-up-the-report"), buildHeaders(),
                                    requestData);
                    handleHeaders(response.getHeaders());
                    if (response.getStatus() == DomainCheckResult.Status.SUCCESS) {
                        if (InstallLog.enabled) {
                            InstallLog.debug("statWakeup success : %s", response.getBody());
                        }

                        if (!TextUtils.isEmpty(response.getMessage())) {
                            if (InstallLog.enabled) {
                                InstallLog.warn("statWakeup warning : %s", response.getMessage());
                            }
                        }
                    } else if (InstallLog.enabled) {
                        InstallLog.error("statWakeup fail : %s", response.getMessage());
                    }

                }

            }
        };
        super.executor.execute(reportRunnable);
    }



//    app-share-get-url

    public final void requestShareUrl(HashMap<String, Object> shareData, AppShareListener appShareListener) {
        Callable<DomainCheckResult> callable = new Callable<DomainCheckResult>() {
            public DomainCheckResult call() {
                boolean isInited = initCoordinator.awaitInit();

                DomainCheckResult result;

                if (!isInited) {
                    String initError = persistentIdentity.getInitError();
                    result = new DomainCheckResult(DomainCheckResult.Status.ERROR, -12);
                    result.setMessage("初始化时错误：" + initError);
                } else {
                    HashMap<String, Object> requestData = new HashMap<>();
                    try {
                        // The channel comes from the stored init body. If that body is empty or
                        // not valid JSON, the request goes out without channelCode.
                        String initBody = persistentIdentity.getInitBody();
                        AppData initAppData = parseAppData(initBody);
                        String channel = initAppData == null ? null : initAppData.getChannel();
                        requestData.put("channelCode",channel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    requestData.put("userId", shareData.get("userId"));
                    requestData.put("data", shareData.get("data"));
                    result = ApiClient.create(true)
                            .request(buildUrl("/app-share-get-url"), buildHeaders(), requestData);
                    handleHeaders(result.getHeaders());
                }
                return result;
            }
        };

        CheckCallback onCheckCallback = new CheckCallback() {
            @Override
            public void onResult(DomainCheckResult result) {
                ShareData info = null;
                if (result.getStatus() == DomainCheckResult.Status.SUCCESS) {
                    if (InstallLog.enabled) {
                        InstallLog.debug("decodeInstall success : %s", result.getBody());
                    }

                    if (!TextUtils.isEmpty(result.getMessage())) {
                        if (InstallLog.enabled) {
                            InstallLog.warn("decodeInstall warning : %s", result.getMessage());
                        }
                    }

                    try {
                        info = ShareData.fromJson(result.getBody());
                        if (appShareListener != null) {
                            appShareListener.shareUrl(info, null);
                        }
                    } catch (JSONException e) {
                        if (InstallLog.enabled) {
                            InstallLog.error("decodeInstall error : %s", e.toString());
                        }

                        if (appShareListener != null) {
                            appShareListener.shareUrl(null, null);
                        }
                    }
                } else {
                    if (InstallLog.enabled) {
                        InstallLog.error("decodeInstall fail : %s", result.getMessage());
                    }
                    if (appShareListener != null) {
                        com.elrotec.odininstall.model.Error error = new com.elrotec.odininstall.model.Error(result.getCode(), result.getMessage());
                        appShareListener.shareUrl(null, error);
                    }
                }

            }
        };


        ResultTask shareTask = new ResultTask(this.requestExecutor, callable, onCheckCallback);

        super.executor.execute(shareTask);
    }

    public final void reportRegister(HashMap<String, Object> registerUserData, AppRegisterListener registerListener) {
        Callable<DomainCheckResult> callable = new Callable<DomainCheckResult>() {
            public DomainCheckResult call() {
                boolean isInited = initCoordinator.awaitInit();
                DomainCheckResult result;
                if (!isInited) {
                    String initError = persistentIdentity.getInitError();
                    result = new DomainCheckResult(DomainCheckResult.Status.ERROR, -12);
                    result.setMessage("初始化时错误：" + initError);
                } else {
                    Map<String, Object> requestData = new HashMap<>();
                    // channelCode and id both come from the stored init body; an empty body gives
                    // neither, a JSON error drops whichever was not yet put, and the request is
                    // still sent.
                    String initBody = persistentIdentity.getInitBody();

                    String channel = null;
                    String id = null;
                    try {
                        AppData initAppData = parseAppData(initBody);
                        channel = initAppData == null ? null : initAppData.getChannel();
                        requestData.put("channelCode",channel);
                        id = parseChannelUserId(initBody);
                        requestData.put("id",id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Values are cast to String, so a non-string value under these keys throws
                    // ClassCastException.
                    requestData.put("userId", (String) registerUserData.get("userId"));
                    requestData.put("email", (String) registerUserData.get("email"));
                    requestData.put("phone", (String) registerUserData.get("phone"));

                    result = ApiClient.create(true)
                            .request(buildUrl("/register-report"), buildHeaders(), requestData);
                    handleHeaders(result.getHeaders());
                }
                return result;
            }
        };

        CheckCallback onCheckCallback = new CheckCallback() {
            @Override
            public void onResult(DomainCheckResult result) {
                if (result.getStatus() == DomainCheckResult.Status.SUCCESS) {
                    if (InstallLog.enabled) {
                        InstallLog.debug("decodeInstall success : %s", result.getBody());
                    }

                    if (!TextUtils.isEmpty(result.getMessage())) {
                        if (InstallLog.enabled) {
                            InstallLog.warn("decodeInstall warning : %s", result.getMessage());
                        }
                    }
                    if (registerListener != null){
                        UpUserData userData = null;
                        try {
                            userData = UpUserData.fromJson(result.getBody());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        registerListener.onRegisterRecive(userData == null ? null : userData.getUpUserId(),null);
                    }
                } else {
                    if (InstallLog.enabled) {
                        InstallLog.error("decodeInstall fail : %s", result.getMessage());
                    }

                    if (registerListener != null) {
                        com.elrotec.odininstall.model.Error error = new com.elrotec.odininstall.model.Error(result.getCode(), result.getMessage());
                        registerListener.onRegisterRecive(null, error);
                    }
                }

            }
        };

        ResultTask registerTask = new ResultTask(this.requestExecutor, callable, onCheckCallback);

        super.executor.execute(registerTask);
    }

    /**
     * 解析应用渠道信息
     *
     * @param body 包含应用安装信息的 json 串
     * @return 应用渠道信息
     * @throws JSONException
     */
    public final AppData parseAppData(String body) throws JSONException {
        // A null or empty body gives null rather than an empty AppData; callers must handle null.
        if (TextUtils.isEmpty(body)) {
            return null;
        } else {
            AppData appData = new AppData();

            JSONObject jsonObject = new JSONObject(body);
            // A missing channelCode key leaves the channel unset.
            if (jsonObject.has("channelCode")) {
                appData.setChannel(jsonObject.optString("channelCode"));
            }

            // bind is checked with isNull because optString turns a JSON null into the text
            // "null". channelCode has no such check.
            if (jsonObject.has("bind") && !jsonObject.isNull("bind")) {
                appData.setData(jsonObject.optString("bind"));
            }

            return appData;
        }
    }

    public final String parseChannelUserId(String body) throws JSONException {
        // Returns null for a null or empty body, but "" when the body is valid JSON without
        // channelUserId.
        if (TextUtils.isEmpty(body)) {
            return null;
        } else {
            JSONObject jsonObject = new JSONObject(body);
            if (jsonObject.has("channelUserId")) {
               return jsonObject.optString("channelUserId");
            }
            return "";
        }
    }



}
