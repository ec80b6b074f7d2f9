package com.zalbevo.video;

/**
 * A server response (HTTP code and raw body) and, when thrown, a request failure.
 */
public class VideoCommon extends RuntimeException {

    private int code;

    private String orgResponse;

    public VideoCommon() {
    }

    public VideoCommon(int code, String message) {
        super(message);
        this.code = code;
    }

    public VideoCommon(int code, String message, String orgResponse) {
        this(code, message);
        this.orgResponse = orgResponse;
    }

    public int getCode() {
        return this.code;
    }

    public String getOrgResponse() {
        return this.orgResponse;
    }
}
