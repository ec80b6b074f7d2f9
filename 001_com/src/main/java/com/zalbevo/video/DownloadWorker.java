/*
 * Downloads one byte range of a remote file into a shared file on its own thread, using an HTTP
 * Range request and writing at the matching offset through RandomAccessFile. Each block is
 * identified by a 1-based index, and the bytes done for it are held in state.
 * MultiThreadDownloader polls isFinished and getStatus, while the worker pushes counts back
 * through addDownloaded and setThreadProgress. The state field also carries outcome codes that the
 * downloader reads: -1 after an exception, 1 after an HTTP error status and 2 after cancellation.
 */
package com.zalbevo.video;

import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadWorker extends Thread {

    private MultiThreadDownloader downloader;
    private URL url;
    private File file;
    private int blockSize;
    /**
     * Bytes of this block written so far, starting from the progress passed in; the same field is
     * reused for the outcome codes -1, 1 and 2.
     */
    private int state;
    private boolean finished = false;
    private boolean cancelled = false;
    private int index = -1;
    private HttpURLConnection conn;
    private String method;
    private String postData;

    /**
     * @param downloader receives the downloaded byte counts
     * @param url source address
     * @param f target file
     * @param blockSize size of the block handled by this worker
     * @param progress bytes of the block already downloaded
     * @param threadIndex 1-based index of the block
     */
    public DownloadWorker(MultiThreadDownloader downloader, URL url,
            File f, int blockSize, int progress, int threadIndex, String method, String postData) {
        this.method = method;
        this.postData = postData;
        this.url = url;
        this.file = f;
        this.blockSize = blockSize;
        this.downloader = downloader;
        this.index = threadIndex;
        this.state = progress;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getStatus() {
        return state;
    }

    // 开始下载
    @Override
    public void run() {
        // download block of file
        if (this.state < this.blockSize) {
            RandomAccessFile rfile = null;
            InputStream inStream = null;
            try {
                this.conn = (HttpURLConnection) this.url.openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setDoInput(true);
                conn.setRequestProperty("Accept-Encoding", "identity");
                // Resumes inside the block: with blockSize 1000, index 2 and 200 bytes done, the
                // request is bytes=1200-1999.
                int startPos = this.blockSize * (this.index - 1) + this.state;
                int endPos = this.blockSize * this.index - 1;
                conn.setRequestProperty("Range", "bytes=" + startPos + "-"
                        + endPos);
                if (method.equals("get")) {
                    conn.setDoOutput(false);
                    conn.setRequestMethod("GET");
                    conn.connect();
                } else {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    OutputStream reqstream = conn.getOutputStream();
                    BufferedWriter wr = new BufferedWriter(
                            new OutputStreamWriter(reqstream));
                    reqstream.write(postData.getBytes());
                    reqstream.flush();
                    reqstream.close();
                }

                // Any status below 400, including 3xx, goes to the read path; 400 and above set
                // state 1, which the downloader reports as an error.
                if (conn.getResponseCode() < 400) {
                    inStream = conn.getInputStream();
                    byte[] buffer = new byte[1024 * 32];
                    int len = -1;
                    // Mode "rwd" writes each chunk's content through to storage synchronously.
                    rfile = new RandomAccessFile(file, "rwd");
                    // A server that ignores the Range header answers 200 with the whole file, which
                    // is written from its start and counted afresh.
                    if (conn.getResponseCode() != 206) {
                        // Takes back the bytes this block was already credited with, since the
                        // full body is counted again from zero.
                        downloader.addDownloaded(-this.state);
                        startPos = 0;
                        this.state = 0;
                    }
                    rfile.seek(startPos);
                    while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
                        if (cancelled) {
                            this.state = 2;
                            break;
                        }
                        rfile.write(buffer, 0, len);
                        this.state += len;
                        downloader.addDownloaded(len);
                        // Saving the running count per block lets a restarted worker resume from
                        // this offset.
                        downloader.setThreadProgress(this.index, state);
                    }
                    if (this.state != 2) {
                        finished = true;
                    }
                    rfile.close();
                    inStream.close();
                } else {
                    this.state = 1;
                }
            } catch (Exception e) {
                // The -1 code tells the polling downloader to start a replacement worker from the
                // last saved progress.
                this.state = -1;
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (rfile != null) {
                        rfile.close();
                    }
                } catch (Exception closeFailed) {
                }
            }
        }
    }

}
