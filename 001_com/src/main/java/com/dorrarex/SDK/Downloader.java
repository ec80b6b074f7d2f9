/*
 * download starts one Job per AdItem on a new named thread and tracks it in a shared set so that
 * cancelAll can reach it. A Job fetches the end-card zip unless it is already there. It then
 * unpacks the zip through ZipUtils and waits on a latch, checks the unpacked end card, and finally
 * fetches the video. The variable type records which stage was reached, so a failure names the
 * part that failed and success reports VIDEO. The callback runs on the job's own thread.
 */
package com.dorrarex.SDK;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Fetches an ad's end card (a zip in the cache folder, unpacked into "<cache key>/endcard") and
 * then its video (cache/<videoMD5>.mp4), each download on its own thread. Parts already present
 * count as done. Each download reports once, after all its parts or the first that failed.
 */
class Downloader {
    /**
     * A concurrent set, because each job removes itself from its own thread while cancelAll may be
     * iterating and clearing the set from another.
     */
    private final Set<Job> jobs = Collections.newSetFromMap(new ConcurrentHashMap<Job, Boolean>());

    public void download(AdItem item, DownloadCallback callback) {
        Job job = new Job(item, callback);
        jobs.add(job);
        Thread thread = new Thread(job);
        thread.setName("download " + item.getCacheKey());
        thread.start();
    }

    /**
     * Stops the downloads in flight. Their callbacks are dropped, not called.
     */
    public void cancelAll() {
        for (Job job : jobs) {
            // A cancelled job stops at its next buffer read inside fetch. A job already past that
            // point still finishes its files, but it reports nothing, because its removal fails
            // once the set is cleared.
            job.cancelled = true;
        }
        jobs.clear();
    }

    private class Job implements Runnable {
        private final AdItem item;
        private final DownloadCallback callback;
        private volatile boolean cancelled;

        Job(AdItem item, DownloadCallback callback) {
            this.item = item;
            this.callback = callback;
        }

        @Override
        public void run() {
            Context context = Dorrarex.sharedInstance().getSdkSettings().getContext();
            DownloadType type = DownloadType.END_CARD;
            boolean success = false;
            try {
                // If the end card is already present the zip is skipped entirely. A zip that is
                // still on disk is unpacked again without being fetched.
                if (!item.hasEndCard(context)) {
                    File zip = new File(PreloadManager.resolveCacheDirectory(context) + "/cache/" + item.getEndCardMd5() + ".zip");
                    if (!zip.exists()) {
                        fetch(context, item.getEndCardUrl(), zip);
                    }
                    final CountDownLatch unzipped = new CountDownLatch(1);
                    ZipUtils.unzipInBackground(zip, item.getDisplayPath(context) + "/endcard", new Runnable() {
                        @Override
                        public void run() {
                            unzipped.countDown();
                        }
                    });
                    // Waits, with no timeout, until ZipUtils runs the runnable that counts the
                    // latch down.
                    unzipped.await();
                    // Success of the unpacking is judged by checking hasEndCard again. A bad zip
                    // is deleted so that the next download fetches it anew.
                    if (!item.hasEndCard(context)) {
                        zip.delete();
                        throw new IOException("no index.html in " + item.getEndCardUrl());
                    }
                }
                // Set only once the end card is ready, so any exception from here on is reported
                // as a VIDEO failure.
                type = DownloadType.VIDEO;
                File video = new File(item.getVideoPath(context));
                if (!video.exists()) {
                    fetch(context, item.getMp4Url(), video);
                }
                success = true;
            } catch (Exception e) {
                // An InterruptedException from the await also lands here and is reported as an
                // END_CARD failure.
                Logger.errorWithThrowable("Dorrarex", "download " + type + " of " + item.getCacheKey() + " failed", e);
            }
            // remove returns false after cancelAll has cleared the set, so together with the flag
            // a cancelled job stays silent.
            if (jobs.remove(this) && !cancelled) {
                callback.onResult(item.getCacheKey(), type, success);
            }
        }

        /**
         * Fetches into a temporary file in the ad's folder, then moves it to the target, so the
         * cache folder only ever holds whole files.
         */
        private void fetch(Context context, String url, File target) throws IOException {
            File folder = new File(item.getDisplayPath(context));
            // The temporary file is created in the ad's folder, which has to exist before
            // createTempFile is called.
            folder.mkdirs();
            target.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            File part = File.createTempFile("download", ".part", folder);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    // The flag is checked after every read, so cancellation takes effect within
                    // one 8192-byte buffer.
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, count);
                }
                // Closed explicitly so that every byte is written out before the rename. The later
                // close by try-with-resources then has nothing left to do.
                out.close();
                // If the move fails, this stage fails, and the finally block deletes the partial
                // file.
                if (!part.renameTo(target)) {
                    throw new IOException("can't move " + part + " to " + target);
                }
            } finally {
                connection.disconnect();
                // After a successful rename the part file no longer exists, so this delete only
                // matters after a failure or a cancellation.
                part.delete();
            }
        }
    }
}
