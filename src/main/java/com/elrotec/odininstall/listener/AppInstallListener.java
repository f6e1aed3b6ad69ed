/*
 * Callback for install results, taking the AppData and an Error.
 */
package com.elrotec.odininstall.listener;

import com.elrotec.odininstall.model.AppData;
import com.elrotec.odininstall.model.Error;

/**
 * 安装数据回调
 */
public interface AppInstallListener {
    void onInstallFinish(AppData appData, Error error);
}
