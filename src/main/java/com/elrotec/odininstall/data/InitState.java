/*
 * States of SDK init. PersistentIdentity stores them per app key under the enum name.
 */
package com.elrotec.odininstall.data;

/**
 * 初始化状态，按 appKey 持久化
 */
public enum InitState {
    NONE("none"),
    DOING("doing"),
    SUCCESS("success"),
    FAIL("fail"),
    ERROR("error");

    /**
     * A lower-case label; it is not what gets stored.
     */
    private final String display;

    InitState(String display) {
        this.display = display;
    }

    public String getDisplay() {
        return display;
    }
}
