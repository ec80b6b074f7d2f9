package com.zenrimex.android.sdk.ads.self.entity;

/**
 * Why a banner failed. Codes up to 100 are request failures, which are reported to the server.
 */
public enum Failed {
    FAILED_NETWORK_ERROR(1, "network error"),
    FAILED_NO_FILL(2, "no ad"),
    FAILED_REQUEST_PARAMS_ERROR(101, "request params error"),
    FAILED_SHOW_OUTTIME(102, "show timed out");

    private final int code;
    private final String msg;

    Failed(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
