/*
 * Fetches a URL into a local file only when that file is not yet there, over a single GET
 * connection. downloadIfAbsent prepares the directory and the path, then hands off to downloadTo,
 * which streams the body and keeps the file only when its size matches the reported
 * Content-Length.
 */
package com.zalbevo.video;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class CacheFileDownloader {

    public static void downloadIfAbsent(String url, String dirPath, String fileName) {
        try {
            if (dirPath == null || dirPath.trim().equals("")) {
                return;
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The path is plain concatenation, so dirPath must end with a separator; for example
            // "/cache/" + "a.mp4" gives "/cache/a.mp4", while "/cache" would give "/cachea.mp4".
            File file = new File(dirPath + fileName);
            if (!file.exists()) {
                downloadTo(url, file);
            }
        } catch (Exception e) {
        }
    }

    private static boolean downloadTo(String url, File saveFile) {
        try {
            URL infoUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) infoUrl
                    .openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestProperty("Accept-Encoding", "identity");
            int contentLen = connection.getContentLength();
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                FileOutputStream outStream = new FileOutputStream(saveFile);
                int len = 0;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, len);
                    outStream.flush();
                }
                inputStream.close();
                outStream.close();
                // A response without Content-Length reports -1, which no file length can equal, so
                // such a download is deleted here.
                if (saveFile.length() == contentLen) {
                    // 下载成功
                    return true;
                } else {
                    // 删除下载不完整的文件
                    saveFile.delete();
                    return false;
                }
            }
        } catch (Exception e) {
            // A failure after the output file was opened removes the partial file, so a later
            // downloadIfAbsent call tries again instead of treating a truncated file as present.
            if (saveFile.exists()) {
                saveFile.delete();
            }
        }
        return false;
    }

}
