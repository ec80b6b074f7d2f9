/*
 * Singleton that keeps the list of ads to preload. It replaces the list from server JSON, carrying
 * play counts over by cache key, and saves it to and restores it from the "preloadList" file. It
 * drives a Downloader to fetch each ad's files. After each list update, a background thread
 * deletes files under "<cache>/DorrarexAD" that no listed ad refers to. The folder path is
 * remembered in a static field and checked again on every resolveCacheDirectory call.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PreloadManager {
    /**
     * Remembered folder path; it is reused while the folder exists or can be recreated under an
     * existing parent.
     */
    private static String cacheDirPath= null;

    private Downloader downloader;
    /**
     * Always replaced whole through setPreloadList and never edited in place by this class.
     */
    private ArrayList<AdItem> preloadList;

    @NonNull
    public static PreloadManager getInstance() {
        return PreloadManager.SingletonHolder.INSTANCE;
    }

    /**
     * Returns "<cache dir>/DorrarexAD" and creates it if needed, or null if no storage path is
     * available or the folder can't be created. A null context falls back to the SDK's context.
     */
    public static String resolveCacheDirectory(@Nullable Context context) {
        if (context == null) context = Dorrarex.sharedInstance().getSdkSettings().getContext();
        String cacheDirectory = null;

        // Fast path: the remembered folder is returned if it exists, or if it was missing but its
        // parent exists and mkdir succeeds. Any other case falls through and the path is worked
        // out again.
        if (PreloadManager.cacheDirPath != null){
            File file = new File(PreloadManager.cacheDirPath);
            if (file != null && !file.exists() && file.getParentFile().exists() ){
                if (file.mkdir()){
                    return PreloadManager.cacheDirPath;
                }
            }else if (file != null && file.exists()){
                return PreloadManager.cacheDirPath;
            }
        }

        File path;
        // External cache is preferred when storage is mounted. getExternalCacheDir can still
        // return null, which is why the internal cache is used as a fallback on the next step.
        if (DeviceInfo.isSdCardMounted())
            path = context.getExternalCacheDir();
        else
            path = context.getCacheDir();

        if (path == null) path = context.getCacheDir();

        if (path != null) {

            // The path is remembered before the folder is created, so a failed creation is retried
            // by the fast path on the next call.
            PreloadManager.cacheDirPath = path.getPath() + "/DorrarexAD";

            if (new File(PreloadManager.cacheDirPath).exists()){
                cacheDirectory = PreloadManager.cacheDirPath;
            }else{

                File file = new File(PreloadManager.cacheDirPath);
                boolean result;
                try {

                    result = file.mkdirs();
                }catch (Exception e){
                    Logger.errorWithThrowable("Dorrarex", "create File" + PreloadManager.cacheDirPath + "error:", e);
                    return cacheDirectory;
                }
                if (result){
                    cacheDirectory= PreloadManager.cacheDirPath;
                }else{
                    Logger.error("Dorrarex", "create File" + PreloadManager.cacheDirPath + "failed");
                }
            }
        } else {
            Logger.error("Dorrarex", " defualtPreloadCacheDirectory can't get mobile storage path ");
        }
        return cacheDirectory;
    }


    /**
     * Deletes children before the directory itself, because File.delete fails on a directory that
     * isn't empty. Each file or directory is first renamed to its path plus the current
     * milliseconds, and the renamed entry is then deleted. Rename and delete results are ignored,
     * so failures pass silently.
     */
    private static void deleteRecursively(@NonNull String filePath) {
        Logger.debug("Dorrarex", "deleteFile: " + filePath);
        File file = new File(filePath);
        if (!file.exists()) return;
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.isFile()) {
                    File renamed = new File(f.getAbsolutePath() + System.currentTimeMillis());
                    f.renameTo(renamed);
                    renamed.delete();
                } else if (f.isDirectory()) {

                    deleteRecursively(f.getAbsolutePath());
                }

            }
            File renamed = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(renamed);
            renamed.delete();
        } else {
            File renamed = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(renamed);
            renamed.delete();
        }
    }

    private synchronized void setPreloadList(ArrayList<AdItem> list) {
        preloadList = list;
    }

    private Downloader getDownloader() {
        if (downloader == null) downloader = new Downloader();
        return downloader;
    }


    /**
     * clear all cache files
     *
     * @param context Context
     */
    public static void clearCache(Context context) {
        // Removes the whole DorrarexAD folder, including the folder itself; the next
        // resolveCacheDirectory call creates it again.
        String cacheDirectory = resolveCacheDirectory(context);
        if (cacheDirectory != null) {
            deleteRecursively(cacheDirectory);
        }
    }

    /**
     * A root entry other than "cache" survives only if its name equals some listed ad's cache key,
     * ignoring case. An entry in "cache" survives only if it is named "<endCardMd5>.zip",
     * "<displayZipMd5>.zip" or "<videoMd5>.mp4" for some ad. Example: an ad with video MD5 "ab12"
     * keeps "cache/AB12.mp4" while "cache/old.zip" is deleted. With an empty list, every root
     * entry except "cache" and every file in "cache" is deleted.
     */
    private void cleanUnusedFiles() {
        String cacheDirectory = resolveCacheDirectory(null);
        if (cacheDirectory == null) {
            return;
        }
        File root = new File(cacheDirectory);
        File cacheDir = new File(cacheDirectory + "/cache");
        String[] rootFiles = root.list();
        String[] cacheFiles = cacheDir.list();
        if (rootFiles != null) {
            for (String rootFile : rootFiles) {
                if (!rootFile.equalsIgnoreCase("cache")) {
                    boolean found = false;
                    for (AdItem ad : new CopyOnWriteArrayList<>(getPreloadList())) {
                        if (ad.getCacheKey().equalsIgnoreCase(rootFile)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        deleteRecursively(root.getAbsolutePath() + "/" + rootFile);
                    }
                }
            }
        }
        if (cacheFiles != null) {
            for (String cacheFile : cacheFiles) {
                boolean found = false;
                for (AdItem item : getPreloadList()) {

                    if ((item.getEndCardMd5() + ".zip").equalsIgnoreCase(cacheFile)) {
                        found = true;
                        break;
                    }
                    if ((item.getDisplayZipMd5() + ".zip").equalsIgnoreCase(cacheFile)) {
                        found = true;
                        break;
                    }
                    if ((item.getVideoMd5() + ".mp4").equalsIgnoreCase(cacheFile)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    deleteRecursively(cacheDir.getAbsolutePath() + "/" + cacheFile);
                }
            }
        }
    }

    /**
     * Despite its name, this cancels nothing: it only increments the play count of the first
     * listed item whose cache key matches ad's, ignoring case.
     */
    public void stopPreload(@NonNull AdItem ad) {
        for (AdItem item : new CopyOnWriteArrayList<>(getPreloadList())) {
            if (item.getCacheKey().equalsIgnoreCase(ad.getCacheKey())) {
                item.incrementPlayCount();
                break;
            }

        }
    }


    public void preload(@NonNull final AdItem item, @NonNull final PreloadListener listener) {
        // All running downloads are cancelled first, so this item's download is the only one
        // started from here.
        cancelDownloads();
        getDownloader().download(item, new DownloadCallback() {
            @Override
            public void onResult(@NonNull String finishedCacheKey, DownloadType type, boolean success) {
                // Only results for this item's cache key are acted on. A failure calls
                // onPreloadFailed. A success calls onPreloadReady only if the end card is present;
                // otherwise the listener hears nothing.
                if (finishedCacheKey.equalsIgnoreCase(item.getCacheKey())) {
                    if (!success) {
                        listener.onPreloadFailed(item);
                    } else {
                        Context context = Dorrarex.sharedInstance().getSdkSettings().getContext();
                        if (item.hasEndCard(context)) {
                            listener.onPreloadReady(item);
                        }
                    }
                }
            }
        });
    }

    /**
     * onDone runs once for each successful download result, so in the download-all branch it can
     * run several times. Failures are only logged.
     */
    public void preloadAll(Boolean isPreloadAll,Context context, @NonNull final Runnable onDone) {
        if (!isPreloadAll){
            AdItem item = null;
            // The loop stops at the first item that isn't cached, and whatever item the loop ends
            // on is downloaded. An empty list leaves item null, so nothing is downloaded.
            for (int i = 0; i < getPreloadList().size(); i++) {
                item = getPreloadList().get(i);
                if (!item.isCached(context)) {//如果没缓存
                    break;
                }
            }
            if (item != null){
                    getDownloader().download(item, new DownloadCallback() {
                        @Override
                        public void onResult(String key, DownloadType type, boolean success) {
                            if (success) {
                                Logger.info("Dorrarex", "download fininshed: " + key+ "type= " +type);
                                onDone.run();
                            } else {
                                Logger.info("Dorrarex", "download failed: " + key+ "type= " +type);
                            }
                        }
                    });
            }
        }
        else{// download all
            for (AdItem item : new CopyOnWriteArrayList<>(getPreloadList())) {
                if (!item.isCached(context)) {
                    getDownloader().download(item, new DownloadCallback() {
                        @Override
                        public void onResult(String key, DownloadType type, boolean success) {
                            if (success) {
                                Logger.info("Dorrarex", "download fininshed: " + key+ "type= " +type);
                                onDone.run();
                            } else {
                                Logger.info("Dorrarex", "download failed: " + key+ "type= " +type);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns true only when "preloadVideos" is a non-empty array whose elements all parse. A
     * missing key, a parse error or an empty array returns false and leaves the current list
     * unchanged, because newList is installed only after the whole array is read. Play counts
     * carry over by cache key, ignoring case: an old item "K1" played 3 times gives the new item
     * "k1" a count of 3.
     */
    public boolean updateFromJson(@NonNull JSONObject jsonObject) {
        ArrayList<AdItem> newList = new ArrayList<>();
        try {
            JSONArray array = jsonObject.getJSONArray("preloadVideos");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    newList.add(AdItem.fromJson(obj));
                }
                CopyOnWriteArrayList<AdItem> oldAdItems = new CopyOnWriteArrayList<>(getPreloadList());
                if (oldAdItems.size() > 0) {

                    for (AdItem ad : newList) {
                        for (AdItem adItem : oldAdItems) {
                            if (ad.getCacheKey().equalsIgnoreCase(adItem.getCacheKey())) {
                                ad.setPlayCount(adItem.getPlayCount());
                                break;
                            }
                        }
                    }
                }
                setPreloadList(newList);
                // Cleanup runs after the new list is installed, so files of ads dropped from the
                // list are deleted off the calling thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cleanUnusedFiles();
                    }
                }).start();
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void cancelDownloads() {

        getDownloader().cancelAll();
    }


    /**
     * The file goes in the app cache directory, outside the DorrarexAD folder, so clearCache and
     * cleanUnusedFiles never remove it. An empty list is still written, but loadPreloadList
     * ignores it.
     */
    public void savePreloadList(@NonNull Context context) {
        String fileName = "/preloadList";
        FileUtils.saveObject(FileUtils.getCachePath(context) + fileName, getPreloadList());
    }


    /**
     * Returns the live list, not a copy; callers that iterate it while updateFromJson runs see the
     * old list, since the field is swapped rather than edited.
     */
    public synchronized ArrayList<AdItem> getPreloadList() {
        if (preloadList == null) preloadList = new ArrayList<>();
        return preloadList;
    }


    public void loadPreloadList(@NonNull Context context) {

        // Only a non-empty saved list replaces the current one; a missing or empty file keeps what
        // is already loaded.
        @SuppressWarnings("unchecked") List<AdItem> saved = (List<AdItem>) FileUtils.readObject(FileUtils.getCachePath(context) + "/preloadList");
        if (saved != null && saved.size() > 0) {
            setPreloadList((ArrayList<AdItem>) saved);
        }
    }

    @NonNull
    public ArrayList<AdItem> getReadyAds(Context context) {
        ArrayList<AdItem> result = new ArrayList<>();
        for (AdItem item : getPreloadList()) {
            if (item.isCached(context)) {
                result.add(item);
            }
        }
        return result;
    }

    @NonNull
    public ArrayList<AdItem> getOnlineReadyAds(Context context) {
        ArrayList<AdItem> result = new ArrayList<>();
        for (AdItem adItem : getPreloadList()) {
            if (adItem.hasEndCard(context)) {
                result.add(adItem);
            }else{
                Logger.debug("Dorrarex", "onlineReadyPreloadADList: " +adItem.toString());
            }
        }
        return result;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        static final PreloadManager INSTANCE = new PreloadManager();
    }
}
