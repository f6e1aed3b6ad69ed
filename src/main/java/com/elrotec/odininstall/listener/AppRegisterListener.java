/*
 * Callback for register reports, taking the returned id and an Error.
 */
package com.elrotec.odininstall.listener;

import com.elrotec.odininstall.model.Error;

/**
 * 注册上报回调，upUserId 为服务端返回的上级用户id
 */
public interface AppRegisterListener {
    void onRegisterRecive(String upUserId, Error error);
}
