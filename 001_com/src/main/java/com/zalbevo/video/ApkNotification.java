package com.zalbevo.video;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.lang.reflect.Field;

public final class ApkNotification {
    private Context context;
    private NotificationManager notificationManager;

    private Notification notification;

    private int notificationId;

    // 通知标题
    private String title;

    private int requestCode = 0;

    /**
     * @param context           context
     * @param title             通知标题
     * @param notificationIdInt id; 请求码从此值开始递增
     */
    public ApkNotification(Context context, String title, int notificationIdInt) {
        this.context = context;
        this.title = title;
        this.requestCode = notificationIdInt;
        notificationId = notificationIdInt;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);

        Drawable drawable = DeviceUtils.loadAppIcon(this.context, this.context.getPackageName());
        Bitmap largeIcon = null;
        if (drawable != null) {
            largeIcon = DeviceUtils.drawableToBitmap(drawable);
        }

        // 创建通知
        builder.setAutoCancel(true).setLargeIcon(largeIcon).setSmallIcon(DeviceUtils.getAppIconRes(this.context, this.context.getPackageName())).setContentTitle(title).setContentText("正在等待下载").setContentIntent(PendingIntent.getActivity(this.context, this.requestCode, intent, 0));
        notification = builder.build();
        notificationManager.notify(notificationId, notification);
        setStatusText("正在等待下载");
    }

    // 通过反射读取资源 id，失败时返回 0
    private static int getIdFromClass(String className, String field) {
        int result = 0;
        try {
            Class klass = Class.forName(className);
            Field dataField = klass.getField(field);
            result = Integer.parseInt(dataField.get(dataField.getName()).toString());
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 更改通知文本信息
     *
     * @param statusText text
     */
    public final void setStatusText(String statusText) {
        setText(statusText);
        Intent intent = new Intent();
        notification.contentIntent = PendingIntent.getActivity(context, requestCode++, intent, 0);
        notificationManager.notify(notificationId, notification);
    }


    /**
     * 显示通知栏消息
     *
     * @param downloadFile 下载的 apk 文件
     */
    public final void showInstallButton(File downloadFile) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        setText("点击安装");
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    private void setText(String text) {
        // Builders on API 24 and above leave contentView null: the text goes in the text extra.
        if (notification.contentView != null) {
            notification.contentView.setTextViewText(getIdFromClass("com.android.internal.R$id", "text"), text);
        } else {
            notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        }
    }
}
