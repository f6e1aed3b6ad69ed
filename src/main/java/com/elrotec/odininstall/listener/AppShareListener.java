/*
 * Callback for share requests, taking the ShareData and an Error.
 */
package com.elrotec.odininstall.listener;

import com.elrotec.odininstall.data.ShareData;
import com.elrotec.odininstall.model.Error;

/**
 * 分享链接回调
 */
public interface AppShareListener {
    void shareUrl(ShareData shareData, Error error);
}
