/*
 * Immutable code and message handed to listeners; the example prints them as "error code:
 * message".
 */
package com.elrotec.odininstall.model;

/**
 * 回调中的错误：-12 表示初始化失败，-2 表示等待超时，-1 表示请求无应答或出错，其他为服务端状态码
 */
public class Error {
    public final int code;
    public final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
