/*
 * Downloads a native ad's icon and main image into a root directory and reports the pair as a
 * single result. download builds a listener for each call that shares a countdown and a failure
 * flag. For each URL it then fails at once when no file name can be derived, succeeds at once when
 * the file is already cached, or queues a YSDownloadTask on a two-thread pool. All tasks,
 * including those of subclasses, share one HTTP client that is built when first needed.
 */
package com.valretix.interstitialaggregationad.download;

import android.content.Context;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadListener;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadTaskListener;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载原生广告的icon和大图到 AD_YS_PICTURE_ROOT_PATH；两张都到位后回调成功，任一失败回调一次失败
 */
public class YSDownloadManager {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static YSDownloadManager sYSDownloadManager;
    private static HttpClient sHttpClient;
    private final String mRootPath;

    YSDownloadManager(String rootPath) {
        mRootPath = rootPath;
    }

    public static synchronized YSDownloadManager getInstance() {
        if (sYSDownloadManager == null) {
            sYSDownloadManager = new YSDownloadManager(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH);
        }
        return sYSDownloadManager;
    }

    public void download(Context context, String ourBlockId, final NativeAdBean nativeAdBean, final InterstitalDownloadListener listener) {
        String[] urls = {nativeAdBean.iconUrl, nativeAdBean.imageUrl};
        // The countdown moves only on success, so a failed image keeps it above zero. Example: the
        // icon fails and the image succeeds, so remaining goes from 2 to 1 and no success is
        // reported after the failure.
        final AtomicInteger remaining = new AtomicInteger(urls.length);
        final AtomicBoolean failed = new AtomicBoolean(false);
        InterstitalDownloadTaskListener taskListener = new InterstitalDownloadTaskListener() {
            @Override
            public void onDownLoadSucceed(NativeAdBean bean) {
                if (remaining.decrementAndGet() == 0 && !failed.get()) {
                    listener.onDownloadSucceeded(bean);
                }
            }

            @Override
            public void onDownLoadFailure(NativeAdBean bean) {
                // compareAndSet lets only the first failure through, even when both tasks fail at
                // the same moment on different pool threads.
                if (failed.compareAndSet(false, true)) {
                    listener.onDownloadFailed(bean);
                }
            }
        };
        for (String url : urls) {
            String path = filePath(url);
            // These two branches call back synchronously on the caller's thread, so with both
            // images already cached onDownloadSucceeded fires before download returns; queued
            // tasks call back on pool threads instead.
            if (path == null) {
                taskListener.onDownLoadFailure(nativeAdBean);
            } else if (new File(path).exists()) {
                taskListener.onDownLoadSucceed(nativeAdBean);
            } else {
                // The task is given the final path plus .tmp, while the cache check above tests
                // only the final path.
                YSDownloadTask task = new YSDownloadTask(context, url, path + ".tmp", nativeAdBean, taskListener);
                task.httpClient = httpClient();
                EXECUTOR.execute(task);
            }
        }
    }

    /**
     * 文件名为URL中第一个"/0/"与最后一个"/"之间的部分，GDTYS按同样规则读取
     */
    private String filePath(String url) {
        // indexOf returns -1 when "/0/" is absent, giving start 2, which the < 3 test rejects.
        // Example: a URL ending in /0/abc/640 yields abc. A URL whose last slash belongs to "/0/"
        // gives end < start and so null.
        int start = url == null ? -1 : url.indexOf("/0/") + 3;
        int end = url == null ? -1 : url.lastIndexOf("/");
        return start < 3 || end <= start ? null : mRootPath + url.substring(start, end);
    }

    /**
     * 只注册http：Android自带的旧版org.apache.http.conn.ssl与httpclient的SSLConnectionSocketFactory不兼容
     */
    private static synchronized HttpClient httpClient() {
        // Built once under the class lock and shared by every queued task. With only the http
        // scheme registered, a URL with any other scheme cannot be connected through this client.
        if (sHttpClient == null) {
            sHttpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
                    .<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
        }
        return sHttpClient;
    }
}
