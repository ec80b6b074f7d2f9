/*
 * Downloads one URL into a file split into equal blocks, each handled by a DownloadWorker thread;
 * the workers array has a single slot, so here one worker fetches the whole file. download first
 * probes the length, reserves the file at that size and starts the workers. It then blocks its
 * caller and polls once a second, restarting failed workers from their saved progress up to five
 * times in total, and passes the outcome to the listener together with the target object. Workers
 * report through the synchronized addDownloaded and setThreadProgress, whose values the polling
 * loop reads.
 */
package com.zalbevo.video;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MultiThreadDownloader<T> {

    private DownloadWorker[] workers;
    /**
     * Total bytes credited by all workers; a worker subtracts its earlier credit when a server
     * ignores its Range request.
     */
    private int downloadedBytes = 0;
    private int totalLength = 0;
    /**
     * Bytes done per block, keyed by 1-based block index; it survives between download calls on
     * the same instance, which lets a second call resume.
     */
    private Map<Integer, Integer> threadProgress = new ConcurrentHashMap<Integer, Integer>();
    private File file;
    private URL url = null;
    private Context context;
    private int blockSize;
    private String method;
    private String postData;
    private String fileName;
    /**
     * Restarts used so far across all blocks; the limit is shared, not per worker.
     */
    private int retryCount = 0;
    private T target;

    public MultiThreadDownloader(Context context, T target, String urlStr, String fileSaveDir, String fileName, String method, String postData) {
        this.target = target;
        this.context = context;
        this.fileName = fileName;
        this.method = method;
        this.postData = postData;
        workers = new DownloadWorker[1];
        file = new File(fileSaveDir, this.fileName);
        try {
            // A malformed address leaves url null, so probeRemote later fails on it and download
            // reports onError.
            this.url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private Boolean probeRemote() {
        boolean probeState = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url
                    .openConnection();
            conn.setConnectTimeout(30 * 1000);
            // 防止部分资源会自动解压缩, 返回的contentLength是压缩前的数值, 最后文件大小将与其不一致
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setDoInput(true);
            // This static setting applies to every HttpURLConnection created afterwards in the
            // process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            if (method.equals("get")) {
                conn.setDoOutput(false);
                conn.setRequestMethod("GET");
                conn.connect();
            } else {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // send post data
                OutputStream reqstream = conn.getOutputStream();
                BufferedWriter wr = new BufferedWriter(
                        new OutputStreamWriter(reqstream));
                reqstream.write(postData.getBytes());
                reqstream.flush();
                reqstream.close();
            }
            // Only a 200 with a positive Content-Length counts as a successful probe; a missing
            // length (-1) or any other status makes download report onError.
            if (conn.getResponseCode() == 200) {
                // get content length of file
                totalLength = conn.getContentLength();
                probeState = totalLength > 0;
            } else {
                conn.getResponseCode();
            }
        } catch (Exception ee) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return probeState;
    }

    protected synchronized void addDownloaded(int size) {
        downloadedBytes += size;
    }

    protected synchronized void setThreadProgress(int threadId, int downloadedBytes) {
        threadProgress.put(threadId, downloadedBytes);
    }

    public void download(DownloadListener callback) {
        Boolean result = probeRemote();
        if (result) {
            // Ceiling division: 1000 bytes over 3 workers gives 334 per block, so the last block's
            // range reaches past the end; with the single worker here the block is the whole
            // length.
            blockSize = (totalLength % workers.length) == 0 ? (totalLength / workers.length)
                    : (totalLength / workers.length + 1);
            try {
                // create file and reserve its full length
                RandomAccessFile rfile = new RandomAccessFile(file, "rw");
                if (totalLength > 0) {
                    // Reserving the full length lets every worker seek straight to its own offset.
                    rfile.setLength(totalLength);
                }
                rfile.close();
                // first time, threadProgress is empty, then initialize
                // threadProgress
                if (threadProgress.size() != workers.length) {
                    threadProgress.clear();
                    for (int i = 0; i < workers.length; i++) {
                        // threadProgress keys run from 1 to threads_count
                        threadProgress.put(i + 1, 0);
                    }
                }
                // start workers for unfinished blocks
                for (int i = 0; i < workers.length; i++) {
                    // A block already complete, or an overall count already at the total, gets a
                    // null slot, which the polling loop treats as done.
                    if (threadProgress.get(i + 1) < blockSize && downloadedBytes < totalLength) {
                        workers[i] = new DownloadWorker(this, url, file,
                                blockSize, threadProgress.get(i + 1), i + 1, method, postData);
                        workers[i].setPriority(Thread.MAX_PRIORITY);
                        workers[i].start();
                    } else {
                        workers[i] = null;
                    }
                }

                boolean downloadingWorkerExist = true;
                while (downloadingWorkerExist) {
                    // check state every second
                    Thread.sleep(1000);
                    downloadingWorkerExist = false;
                    for (int workerIndex = 0; workerIndex < workers.length; workerIndex++) {
                        if (workers[workerIndex] != null
                                && !workers[workerIndex].isFinished()) {
                            downloadingWorkerExist = true;
                            if (workers[workerIndex].getStatus() == -1) {
                                // Restarts are allowed while the shared count is 0 to 4, so the
                                // sixth failure ends with onError.
                                if (retryCount >= 5) {
                                    callback.onError(target);
                                    return;
                                }
                                // sub thread timeout and error
                                workers[workerIndex] = new DownloadWorker(this,
                                        url, file, blockSize,
                                        threadProgress.get(workerIndex + 1), workerIndex + 1, method, postData);
                                workers[workerIndex].setPriority(Thread.MAX_PRIORITY);
                                workers[workerIndex].start();
                                retryCount += 1;
                            } else if (workers[workerIndex].getStatus() == 1) {
                                callback.onError(target);
                                return;
                            } else if (workers[workerIndex].getStatus() == 2) {
                                callback.onCancel(target);
                                return;
                            }
                        }
                    }
                    // Floating-point math avoids int overflow, since downloadedBytes * 100 in int
                    // would pass 2^31 above about 21 MB; for example 250 of 1000 bytes gives 25.
                    int percent = (int) ((downloadedBytes * 100.0f) / totalLength);
                    callback.onProgress(target, percent);
                }
            } catch (Exception e) {
                callback.onError(target);
                return;
            }
            callback.onProgress(target, 100);
            callback.onComplete(target);
        } else {
            callback.onError(target);
        }
    }

}
