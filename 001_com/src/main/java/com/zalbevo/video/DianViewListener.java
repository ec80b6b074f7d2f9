package com.zalbevo.video;

/**
 * Result of an asynchronous request: onComplete with the response, onVideoError with the failure.
 */
public interface DianViewListener<T> {

    void onComplete(T result);

    void onVideoError(T error);
}
