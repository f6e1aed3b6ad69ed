/*
 * Entry points of the SDK core, implemented by BaseInstallHandler as posted messages. None of them
 * returns a result; results arrive only through the listeners passed in.
 */
package com.elrotec.install;

import android.net.Uri;

import com.elrotec.odininstall.listener.AppInstallListener;
import com.elrotec.odininstall.listener.AppRegisterListener;
import com.elrotec.odininstall.listener.AppShareListener;
import com.elrotec.odininstall.listener.AppWakeUpListener;

/**
 * What OdinInstallSdk asks of its core.
 */
public interface CoreApi {
    void init(String appKey);

    void start();

    void wakeUp(Uri uri, AppWakeUpListener listener);

    void checkInstall(long seconds, AppInstallListener listener);

    void queryShare(AppShareListener listener, String userId, String extendData);

    void register(String userId, String email, String phone, AppRegisterListener listener);
}
