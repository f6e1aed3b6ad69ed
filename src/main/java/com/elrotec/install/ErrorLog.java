package com.elrotec.install;

/**
 * SDK 错误日志工具入口，当前为空实现。
 */
public class ErrorLog {
    /**
     * 普通日志入口，不做任何处理。
     *
     * @param message 日志内容
     */
    public static void logMessage(String message) {
    }

    /**
     * 异常日志入口，不做任何处理。
     *
     * @param throwable 异常
     */
    public static void logError(Throwable throwable) {
    }
}
