package com.zalbevo.video;

final class RequestTask implements Runnable {
    final VideoTaskRunner owner;
    final String url;
    final String method;
    final String params;
    final String extra;
    final String contentType;
    final String encoding;
    final DianViewListener listener;

    RequestTask(VideoTaskRunner owner, String method, String url, String params, String contentType, String encoding, String extra, DianViewListener listener)
    {
      this.owner = owner;
      this.method = method;
      this.url = url;
      this.params = params;
      this.contentType = contentType;
      this.encoding = encoding;
      this.extra = extra;
      this.listener = listener;
    }

    /**
     * Only "post" sends a request. Any other method completes at once with an empty VideoCommon. A
     * null method throws and is reported through onVideoError.
     */
    public final void run()
    {
      try
      {
        VideoCommon result = new VideoCommon();
        if ((this.method.equals("get")) || (!this.method.equals("post")))
        {
          this.listener.onComplete(result);
          return;
        }
        result = VideoHttpUtils.requestVideoInfo(this.url, this.params, this.contentType, this.encoding, this.extra);
        this.listener.onComplete(result);
        return;
      }
      catch (Exception e)
      {
        this.listener.onVideoError(e instanceof VideoCommon ? e : new VideoCommon(-1, e.getMessage()));
      }
    }
}
