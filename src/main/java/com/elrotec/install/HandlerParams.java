/*
 * Immutable payload of BaseInstallHandler's messages.
 */
package com.elrotec.install;

/**
 * The payload of a message to InstallHandler.
 */
public class HandlerParams {
    /**
     * The Uri for a wake-up, the JSON text for a share or register call, the channel for a stat,
     * or null for an install check.
     */
    public final Object data;
    public final Object listener;
    /**
     * Seconds, set only for the install check; 0 otherwise.
     */
    public final long timeout;

    public HandlerParams(Object data, Object listener) {
        this(data, listener, 0L);
    }

    public HandlerParams(Object data, Object listener, long timeout) {
        this.data = data;
        this.listener = listener;
        this.timeout = timeout;
    }

    public Object getData() {
        return data;
    }

    public Object getListener() {
        return listener;
    }

    public long getTimeout() {
        return timeout;
    }
}
