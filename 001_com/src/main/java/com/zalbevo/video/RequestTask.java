/*
 * Runnable that makes one ad request and passes the outcome to listener. Only a method of exactly
 * "post" sends the request through VideoHttpUtils.requestVideoInfo. Any other method completes at
 * once with an empty VideoCommon.
 */
package com.zalbevo.video;

final class RequestTask implements Runnable {
    final VideoTaskRunner owner;
    final String url;
    final String method;
    final String deviceId;
    final String postData;
    final String appId;
    final String packageName;
    final DianViewListener listener;

    RequestTask(VideoTaskRunner owner, String method, String url, String deviceId, String appId, String packageName, String postData, DianViewListener listener)
    {
      this.owner = owner;
      this.method = method;
      this.url = url;
      this.deviceId = deviceId;
      this.appId = appId;
      this.packageName = packageName;
      this.postData = postData;
      this.listener = listener;
    }

    public final void run()
    {
      try
      {
        VideoCommon result = new VideoCommon();
        // equals is case-sensitive, so both "get" and "POST" take this branch.
        if ((this.method.equals("get")) || (!this.method.equals("post")))
        {
          this.listener.onComplete(result);
          return;
        }
        result = VideoHttpUtils.requestVideoInfo(this.url, this.deviceId, this.appId, this.packageName, this.postData);
        this.listener.onComplete(result);
        return;
      }
      catch (Exception e)
      {
        // A thrown VideoCommon is passed on as it is, and any other exception is wrapped with code
        // -1 and its message. The catch also covers exceptions thrown by onComplete, so one
        // request can reach both callbacks.
        this.listener.onVideoError(e instanceof VideoCommon ? e : new VideoCommon(-1, e.getMessage()));
      }
    }
}
