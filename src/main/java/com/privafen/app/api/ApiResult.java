package com.privafen.app.api;

/**
 * Result of a message API call: the code the server or the helper set and its message.
 */
public class ApiResult {
    public int resultCode;
    public String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
