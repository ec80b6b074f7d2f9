/*
 * Resolves storage directories, keeps string settings and manages cached files. getDownloadDir
 * builds and creates per-purpose directories. getPreference and setPreference keep strings in the
 * "preferences" SharedPreferences file; for app_id and trace_id they also mirror the value to a
 * properties file under the "setup" directory, which getPreference reads when the stored value is
 * empty. The properties helpers create a missing file before reading it, and keepLatestFiles,
 * fileExists and deleteRecursive work on cached files.
 */
package com.zalbevo.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class StorageUtils {

    /**
     * 视频缓存目录名称
     */
    private static final String VIDEO_DIRNAME = "video_dir";

    /**
     * 返回设备存储临时下载目录路径，返回的路径末尾总是有／符号；目录创建失败时返回空字符串
     */
    public static String getDownloadDir(Context context, String subdir) {
        // With external storage mounted the base is <external>/video_dir/, otherwise the app cache
        // directory with no video_dir level; "video_download" then yields for example
        // <external>/video_dir/video_download/.
        StringBuilder dirBuilder = new StringBuilder();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dirBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + VIDEO_DIRNAME + File.separator);
        } else {
            File f = context.getCacheDir();
            String dir = (f == null) ? null : f.getAbsolutePath() + "/";
            dirBuilder.append(dir);
        }
        dirBuilder.append(subdir).append(File.separator);
        String path = dirBuilder.toString();
        File pathFile = new File(path);
        // If a regular file already sits at this path, mkdirs fails and the empty string is
        // returned.
        if (!pathFile.exists() || !pathFile.isDirectory()) {
            if (!pathFile.mkdirs()) { // 创建目录
                return ""; // 目录创建失败
            }
        }
        return path;
    }

    /**
     * 获取本地配置信息, 如果值为空, app_id 和 trace_id 会尝试从备份文件获取值
     */
    public synchronized static String getPreference(Context context, String key, String defValue) {
        int mode = Context.MODE_PRIVATE;
        // MODE_MULTI_PROCESS, chosen when SDK_INT is above 11, makes the preferences reload from
        // disk so that values written by another process of the app are seen.
        if (Build.VERSION.SDK_INT > 11) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        SharedPreferences sp = context.getSharedPreferences("preferences", mode);
        String result = sp.getString(key, defValue);
        // app_id和trace_id 也需要做备份
        if (TextUtils.isEmpty(result) && (key.equals("app_id") || key.equals("trace_id"))) {
            String fileNameKey = "";
            if (key.equals("app_id")) {
                fileNameKey = ApiConfig.appIdKey;
            } else if (key.equals("trace_id")) {
                fileNameKey = ApiConfig.traceIdKey;
            }
            // The backup file is named by the package name, an underscore and the key name from
            // ApiConfig, so app_id and trace_id use separate files.
            String filePath = getDownloadDir(context, "setup") + context.getPackageName() + "_"
                    + fileNameKey;
            Map<String, String> props = loadProperties(filePath);
            // When the backup file lacks the key, result becomes null rather than defValue.
            if (props != null) {
                result = props.get(key);
            }
        }
        return result;
    }

    /**
     * 调取本地配置信息
     * 
     * @param filePath 调取的文件路径
     * @param item 配置信息的key
     * @param defVal 本地无此配置信息时的默认值
     */
    public static String readProperty(String filePath, String item, String defVal) {
        // Starts as the empty string, which is also what an IOException returns, not defVal.
        String result = "";
        if (TextUtils.isEmpty(item) || TextUtils.isEmpty(filePath)) {
            return result;
        }
        File file = new File(filePath);
        FileInputStream propertyStream = null;
        try {
            if (!file.exists() || !file.isFile()) {
                // Reading creates an empty file when none exists, so the path exists after the
                // first call.
                file.createNewFile();
            }
            propertyStream = new FileInputStream(file);
            Properties config = new Properties();
            config.load(propertyStream);
            result = config.getProperty(item, defVal);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(propertyStream);
        }
        return result;
    }

    /**
     * 写入本地配置信息
     * 
     * @param filePath 写入的文件路径
     * @param item 配置信息的key
     * @param value 配置信息的value
     * @param header 配置信息的文件头
     */
    public static void writeProperty(String filePath, String item, String value, String header) {
        if (TextUtils.isEmpty(item) || TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        FileInputStream propertyStream = null;
        FileOutputStream configStream = null;
        try {
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }
            propertyStream = new FileInputStream(file);
            Properties config = new Properties();
            config.load(propertyStream);
            // A null value makes setProperty throw NullPointerException, which lands in the catch
            // and leaves the file unchanged.
            config.setProperty(item, value);
            // The whole file is rewritten with all loaded entries plus this one; the output stream
            // opens only after loading, so existing entries are kept.
            configStream = new FileOutputStream(file);
            config.store(configStream, header);
        } catch (Exception e) {
            // 写入失败时忽略
        } finally {
            closeQuietly(propertyStream);
            closeQuietly(configStream);
        }
    }

    public static void keepLatestFiles(File[] filesInDirectory) {
        List<File> fileList = new ArrayList<File>();
        // Directories are left out of both sorting and deletion.
        for (File file : filesInDirectory) {
            if (!file.isDirectory()) {
                fileList.add(file);
            }
        }
        if (fileList.size() > 0) {
            Collections.sort(fileList, new LastModifiedComparator());
        }
        // 保留缓存的最新 10 个文件
        int latestFileNum = 10;
        // With 13 files the loop deletes indexes 0 to 2, the three oldest, keeping the 10 newest.
        if (fileList.size() > latestFileNum) {
            for (int index = 0; index < fileList.size() - latestFileNum; ++index) {
                fileList.get(index).delete();
            }
        }
    }

    private static boolean closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // do nothing
            }
        }
        return true;
    }

    /**
     * 检查文件是否存在
     */
    public static boolean fileExists(String filePath) {
        if (filePath == null || filePath.trim().length() == 0) {
            return false;
        }
        File file = new File(filePath);
        // A directory at the path counts as not existing.
        return file.exists() && file.isFile();
    }

    /**
     * 存储配置信息
     */
    public synchronized static void setPreference(Context context, String key, String value) {
        int mode = Context.MODE_PRIVATE;
        if (Build.VERSION.SDK_INT > 11) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        SharedPreferences sp = context.getSharedPreferences("preferences", mode);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously before the backup step runs.
        editor.commit();
        // app_id和trace_id 做备份,顺便根据key确定备份存储文件名称
        if (key.equals("app_id") || key.equals("trace_id")) {
            String fileNameKey = "";
            if (key.equals("app_id")) {
                fileNameKey = ApiConfig.appIdKey;
            } else if (key.equals("trace_id")) {
                fileNameKey = ApiConfig.traceIdKey;
            }
            String filePath = getDownloadDir(context, "setup") + context.getPackageName() + "_"
                    + fileNameKey;
            Map<String, String> params = new HashMap<String, String>();
            params.put(key, value);
            if (params.size() == 0 || TextUtils.isEmpty(filePath)) {
                return;
            }
            File file = new File(filePath);
            FileOutputStream stream = null;
            try {
                if (!file.exists() || !file.isFile()) {
                    file.createNewFile();
                }
                Properties props = new Properties();
                props.putAll(params);
                stream = new FileOutputStream(file);
                // Each backup file holds only this one key, since the Properties object starts
                // empty and the file is overwritten.
                props.store(stream, "");
            } catch (Exception e) {
                // 备份失败时忽略
            } finally {
                closeQuietly(null);
                closeQuietly(stream);
            }
        }
    }

    /**
     * 删除文件夹或文件
     * 
     * @param filePath 待删除的文件/目录的绝对路径
     * @return 如果删除成功返回true，失败返回false
     */
    public static boolean deleteRecursive(String filePath) {
        // Blank or missing paths count as already deleted and return true.
        if (filePath == null || filePath.trim().length() == 0) {
            return true;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return true; // 文件不存在
        }
        if (file.isFile()) {
            return file.delete(); // 是文件，直接删除
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteRecursive(f.getAbsolutePath());
                }
            }
            // Child results are ignored, but if any child remains the directory delete fails, so
            // false still signals an incomplete removal.
            return file.delete();
        } else {
            return false; // 既不是文件也不是目录
        }
    }

    /**
     * 加载 Properties 文件
     * 
     * @param filePath 文件路径
     * @return Map<String, String>, 出错时返回 null
     */
    private static Map<String, String> loadProperties(String filePath) {
        Map<String, String> propertyMap = null;
        if (TextUtils.isEmpty(filePath)) {
            return propertyMap;
        }
        File file = new File(filePath);
        FileInputStream propertyStream = null;
        try {
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }
            propertyStream = new FileInputStream(file);
            Properties config = new Properties();
            config.load(propertyStream);
            // Copies the loaded entries into a plain map; any failure, including file creation,
            // yields null.
            propertyMap = new HashMap(config);
        } catch (Exception e) {
            propertyMap = null;
        } finally {
            closeQuietly(propertyStream);
        }
        return propertyMap;
    }
    
}
