/*
 * Callback for wake-ups, taking the link's AppData and an Error.
 */
package com.elrotec.odininstall.listener;

import com.elrotec.odininstall.model.AppData;
import com.elrotec.odininstall.model.Error;

/**
 * 唤起数据回调
 */
public interface AppWakeUpListener {
    void onWakeUpFinish(AppData appData, Error error);
}
