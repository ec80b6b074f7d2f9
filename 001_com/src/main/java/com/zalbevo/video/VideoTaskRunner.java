/*
 * Lazily created process-wide runner whose fixed pool of three threads runs queued Runnables and
 * asynchronous request tasks, while the static request method makes its call on the caller's own
 * thread.
 */
package com.zalbevo.video;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class VideoTaskRunner {
    private static VideoTaskRunner instance = null;
    private Executor executor = Executors.newFixedThreadPool(3);

    private VideoTaskRunner() {
    }

    /**
     * Method "get" returns an empty VideoCommon with no network call, "post" delegates to
     * requestVideoInfo, and any other value also returns the empty object; a thrown VideoCommon is
     * returned as the result, so errors arrive as a return value.
     */
    public static VideoCommon request(String url, String deviceId, String appId, String packageName, String postData, String method) {

        try {
            VideoCommon result = new VideoCommon();
            if (method.equals("get")) {
                return result;
            }
            if (method.equals("post")) {
                result = VideoHttpUtils.requestVideoInfo(url, deviceId, appId, packageName, postData);
            }
            return result;
        } catch (VideoCommon apiError) {
            return apiError;
        }
    }

    public static synchronized VideoTaskRunner getInstance() {
        VideoTaskRunner videoTaskRunner;
        synchronized (VideoTaskRunner.class) {
            if (instance == null) {
                instance = new VideoTaskRunner();
            }
            videoTaskRunner = instance;
        }
        return videoTaskRunner;
    }

    public final void execute(Runnable r) {
        this.executor.execute(r);
    }

    public final void requestAsync(String url, String deviceId, String appId, String packageName, String postData, String method, DianViewListener listener) {
        this.executor.execute(new RequestTask(this, method, url, deviceId, appId, packageName, postData, listener));
    }
}
