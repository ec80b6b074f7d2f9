package com.valretix.interstitialaggregationad.download;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads mUrl into mFilePath, resuming from whatever the file already holds, and reports the
 * result for mNativeAdBean through the listener. httpClient must be assigned before run();
 * otherwise the call throws and is reported as a download failure.
 */
public class YSDownloadTask implements Runnable {
    private static final String TAG = "Interstitial_YSDownloadTask";

    private Context mContext;
    private String mUrl;
    private String mFilePath;
    private int mDownloadPosition;
    private NativeAdBean mNativeAdBean;

    private boolean mPauseRequired = false;
    private boolean mCancelRequired = false;

    private static final int BUFFER = 4096;

    private InterstitalDownloadTaskListener mInterstitalDownloadTaskListener;

    public HttpClient httpClient;

    /**
     * filePath is expected to contain ".tmp"; the path without its last ".tmp" becomes the final
     * file name on completion.
     */
    public YSDownloadTask(Context context, String url, String filePath, NativeAdBean nativeAdBean, InterstitalDownloadTaskListener listener) {
        mContext = context;
        mUrl = url;
        mFilePath = filePath;
        mNativeAdBean = nativeAdBean;
        mInterstitalDownloadTaskListener = listener;

        if (mFilePath != null) {
            determineStatusAndProgress(mFilePath);
        }
        disableConnectionReuseIfNecessary();
    }

    /**
     * This method perform the size and completion length checks for the "tmp"
     * file
     */
    private void determineStatusAndProgress(String filePath) {
        // check if the tmp file exists
        if (filePath != null) {
            File tmp = new File(filePath);
            // if exists than set the progress and status
            if (tmp.isFile() && tmp.exists()) {
                // An existing partial file sets the resume offset, so the request asks only for
                // the bytes still missing.
                mDownloadPosition = (int) tmp.length();
            } else {
                // With no partial file yet, the parent directories are created so the append
                // stream in run() can open the file.
                tmp.getParentFile().mkdirs();
            }
        }

    }

    private void disableConnectionReuseIfNecessary() {
        // disable HTTP keep-alive before API 8
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // This is a process-wide property, so on such devices it affects every connection, not
            // just this task.
            System.setProperty("http.keepAlive", "false");
        }
    }

    @Override
    public void run() {
        HttpGet httpGet = null;
        InputStream response = null;
        FileOutputStream stream = null;

        try {
            httpGet = new HttpGet(mUrl);
            httpGet.setHeader("Connection", "keep-alive");
            // just return the original content
            httpGet.setHeader("Accept-Encoding", "identity");

            if (mDownloadPosition > 0) {
                // Example: 1500 bytes already on disk gives "bytes=1500-".
                httpGet.setHeader("Range", "bytes=" + mDownloadPosition + "-");
            }

            onStart();

            // execute the http get
            HttpResponse res = httpClient.execute(httpGet);
            // 206 carries the bytes still missing and is appended; 200 carries the whole file and
            // replaces the partial one. Any other status is a failure.
            int statusCode = res.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
                throw new IOException("status " + statusCode);
            }
            boolean resumed = statusCode == HttpStatus.SC_PARTIAL_CONTENT;
            if (!resumed) {
                mDownloadPosition = 0;
            }
            HttpEntity entity = res.getEntity();
            if (entity == null) {
                throw new IOException("entity is null");
            }
            // get the content stream to download
            response = entity.getContent();
            if (response == null) {
                throw new IOException("inputstream is null");
            }

            // get the actual file size related to the URL

            int fileSize = (int) entity.getContentLength();
            // When resuming, the entity length covers only the remaining bytes, so the length
            // already on disk is added to get the total. The value is only logged; an unknown
            // length (negative) makes it off.
            File keep = new File(mFilePath);
            if (resumed && keep.exists()) {
                fileSize += keep.length();
            }

            Log.i(TAG, "content length is " + fileSize);

            // append to the existing file when resuming, else start it again
            stream = new FileOutputStream(mFilePath, resumed);
            // When resuming, the stream appends, so resumed bytes follow those already on disk, and
            // mDownloadPosition counts the same total.
            byte buffer[] = new byte[BUFFER];
            int length = response.read(buffer);
            while (length != -1) {
                boolean pauseRequired = false;
                boolean cancelRequired = false;
                // The flags are read under the task's lock as one snapshot per chunk.
                synchronized (this) {
                    pauseRequired = mPauseRequired;
                    cancelRequired = mCancelRequired;
                }

                if (!pauseRequired) {
                    // write the content to file
                    stream.write(buffer, 0, length);
                    mDownloadPosition += length;
                } else {
                    // Cancel is acted on inside the loop only when pause is also set. A cancel
                    // alone lets the loop run to the end and is reported after it.
                    if (cancelRequired) {
                        onCancel();
                    } else {
                        // One extra byte is read to tell a pause at the very end of the stream
                        // from a real pause. That byte is not written, so the file length stays a
                        // valid resume offset and the next request fetches it again.
                        boolean finished = (-1 == response.read());
                        if (finished) {
                            onComplete();
                        } else {
                            onPause();
                        }
                    }
                    break;
                }
                length = response.read(buffer);
            }

            boolean pauseRequired = false;
            boolean cancelRequired = false;
            synchronized (this) {
                pauseRequired = mPauseRequired;
                cancelRequired = mCancelRequired;
            }
            // When paused, the loop has already reported cancel, completion or pause, so nothing
            // more is reported here.
            if (!pauseRequired) {
                if (cancelRequired)
                    onCancel();
                else
                    onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onException();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpGet != null) {
                // Aborting releases the connection held by the request even when the content was
                // not read to the end.
                httpGet.abort();
            }
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This method is called when the download operation is starting
     */
    private void onStart() {
    }

    /**
     * This method is called when the download operation is cancelled
     */
    private void onCancel() {
        if (mInterstitalDownloadTaskListener != null) {
            // A cancelled download reports the same failure callback as an error.
            mInterstitalDownloadTaskListener.onDownLoadFailure(mNativeAdBean);
        }
    }

    /**
     * This method is called when the download operation fails
     */
    private void onException() {
        if (mInterstitalDownloadTaskListener != null) {
            mInterstitalDownloadTaskListener.onDownLoadFailure(mNativeAdBean);
        }
    }

    /**
     * This method is called when the download operation is paused
     */
    private void onPause() {
    }

    /**
     * This method is called when the download operation is done
     * successfully.
     */
    private void onComplete() {
        // now rename the temp file to final file name

        File tmpFile = new File(mFilePath);
        // calculate the final file name
        String end = mFilePath.substring(0, mFilePath.lastIndexOf(".tmp"));
        // end is the path without its last ".tmp", e.g. "/cache/ad.png.tmp" becomes
        // "/cache/ad.png". With no ".tmp" in the path, the substring above throws; run() catches
        // that and reports a failure instead of success.
        if (tmpFile.exists()) {
            File cacheFile = new File(end);
            // rename the temp file to final file name
            tmpFile.renameTo(cacheFile);
        }
        if (mInterstitalDownloadTaskListener != null) {
            // Success is reported even when there was no temp file to rename.
            mInterstitalDownloadTaskListener.onDownLoadSucceed(mNativeAdBean);

        }

    }
}
