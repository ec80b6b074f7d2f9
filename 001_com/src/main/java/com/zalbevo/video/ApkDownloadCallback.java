/*
 * Handles the callbacks of one MultiThreadDownloader run started by DianViewService.downloadApk,
 * which writes into a sibling file named like apkFile plus ".temp". Success moves that file onto
 * apkFile. Progress, success and failure each update the ApkNotification and send a sendProgress
 * broadcast: status 1 while running or done, and 0 on failure. Cancel and error end the same way,
 * deleting the partial file.
 */
package com.zalbevo.video;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Finishes one APK download of DianViewService: checks the file against the ad's "md5", keeps it,
 * reports it, offers it for install and, with auto_install "1", opens the installer.
 */
final class ApkDownloadCallback implements DownloadListener {
    final DianViewService service;
    final ApkNotification notification;
    final File apkFile;

    ApkDownloadCallback(DianViewService service, ApkNotification notification, File apkFile) {
        this.service = service;
        this.notification = notification;
        this.apkFile = apkFile;
    }

    @Override
    public final void onComplete(Object curObj) {
        Intent ad = (Intent) curObj;
        File tempFile = new File(this.apkFile.getPath() + ".temp");
        String md5 = ad.getStringExtra("md5");
        // The check runs only when the ad supplies an md5, and the comparison ignores case. An
        // unreadable temp file hashes to "", which fails against any given md5.
        if (!TextUtils.isEmpty(md5) && !DeviceUtils.fileMd5(tempFile).equalsIgnoreCase(md5)) {
            onError(ad);
            return;
        }
        // The previous APK is deleted first because renameTo may fail while the target exists.
        this.apkFile.delete();
        tempFile.renameTo(this.apkFile);
        // The ad is reported as downloaded (downOk true) before the install UI is offered.
        this.service.reportAdEvent(ad, true);
        this.notification.showInstallButton(this.apkFile);
        this.service.sendProgress(ad, 1, "100", "下载完成");
        if (!TextUtils.isEmpty(ad.getStringExtra("pack_name"))) {
            // The ad is kept under its package name in pendingInstalls until that package is
            // installed.
            this.service.pendingInstalls.put(ad.getStringExtra("pack_name"), ad);
        }
        if ("1".equals(ad.getStringExtra("auto_install"))) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(this.apkFile), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A failed installer launch is only logged, and the notification's install button
                // stays shown.
                this.service.startActivity(install);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onProgress(Object curObj, int progress) {
        // Example: progress 42 shows "已下载 42%" and broadcasts status 1 with progress "42".
        this.notification.setStatusText("已下载 " + progress + "%");
        this.service.sendProgress((Intent) curObj, 1, "" + progress, "已下载 " + progress + "%");
    }

    @Override
    public final void onCancel(Object curObj) {
        onError(curObj);
    }

    @Override
    public final void onError(Object curObj) {
        new File(this.apkFile.getPath() + ".temp").delete();
        this.notification.setStatusText("下载失败");
        this.service.sendProgress((Intent) curObj, 0, "0", "下载失败");
    }
}
