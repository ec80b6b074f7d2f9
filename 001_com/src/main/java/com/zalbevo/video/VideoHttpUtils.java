/*
 * Two blocking HTTP helpers. requestVideoInfo posts a body with device and app headers and returns
 * the status code and the response text wrapped in a VideoCommon, reading the error stream for
 * statuses of 400 and above; on any failure it throws a VideoCommon instead. downloadFile saves a
 * GET response body to a file when the status is 200.
 */
package com.zalbevo.video;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

final class VideoHttpUtils {

    /**
     * 发送 POST 请求
     * 
     * @param link 请求地址
     * @param deviceId 设备 id
     * @param appId app id
     * @param packageName app 包名
     * @param postData 请求体
     * @return VideoCommon 对象
     */
    public static VideoCommon requestVideoInfo(String link, String deviceId,
            String appId, String packageName, String postData) {
        HttpURLConnection request = null;
        try {
            // Only spaces are escaped; for example "a b" becomes "a%20b", while other characters
            // are passed as they are.
            String geturl = link.replaceAll(" ", "%20");
            URL url = new URL(geturl);
            request = (HttpURLConnection) url.openConnection();
            request.setRequestMethod("POST");
            request.setRequestProperty("device_id", deviceId);
            request.addRequestProperty("package_name", packageName);
            // An empty or null appId is sent as "-".
            request.addRequestProperty("app_id", TextUtils.isEmpty(appId) ? "-"
                    : appId);
            request.addRequestProperty("os_type", "android");
            request.setDoOutput(true);
            request.setConnectTimeout(10000);
            request.setReadTimeout(10000);
            // 发送请求

            OutputStream writer = request.getOutputStream();
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(
                    writer));
            writer.write(postData.getBytes());
            writer.flush();
            writer.close();
            int responseCode = request.getResponseCode();
            BufferedReader reader;
            // Reading the error stream gives the caller the server's body for 4xx and 5xx
            // statuses, not only the code.
            if (responseCode >= 400) {
                reader = new BufferedReader(new InputStreamReader(request.getErrorStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(request.getInputStream()));
            }
            // 解析请求返回结果
            String line;
            StringBuilder builder = new StringBuilder();
            // readLine drops line breaks, so a body "a\nb" becomes "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            VideoCommon result = new VideoCommon(responseCode, "", builder.toString());
            return result; // 返回请求结果
        } catch (Exception e) {
            e.printStackTrace();
            // Throwing the result object requires VideoCommon to be a Throwable, and since the
            // method declares no checked exceptions it must be unchecked; it carries code -1.
            throw new VideoCommon(-1, "网络异常", "网络异常");
        } finally {
            if (request != null) {
                request.disconnect();
            }
        }
    }

    /**
     * 将 url 指定的文件保存到目录 dir 下的 saveFileName, 成功返回true, 失败返回false
     * 
     * @param url 文件地址
     * @param dir 保存目录
     * @param saveFileName 保存文件名
     * @return 是否保存成功
     */
    static boolean downloadFile(String url, String dir, String saveFileName) {
        try {
            URL infoUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) infoUrl
                    .openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestProperty("Accept-Encoding", "identity");
            // Any status other than 200 returns false without creating the file.
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                File saveFile = new File(dir, saveFileName);
                FileOutputStream outStream = new FileOutputStream(saveFile);
                int len = 0;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, len);
                    outStream.flush();
                }
                inputStream.close();
                outStream.close();
                // Success is reported without comparing the saved size to an expected length,
                // unlike downloadTo in CacheFileDownloader.
                return true;
            }
        } catch (Exception e) {
            // A failure during streaming returns false but leaves the partly written file in
            // place.
            e.printStackTrace();
        }
        return false;
    }

}
