/*
 * Callbacks through which MultiThreadDownloader reports on the target object it was constructed
 * with.
 */
package com.zalbevo.video;

public interface DownloadListener<T> {

    void onComplete(T curObj);

    void onProgress(T curObj, int progress);

    void onCancel(T curObj);

    void onError(T curObj);

}
