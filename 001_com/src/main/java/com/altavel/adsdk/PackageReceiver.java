package com.altavel.adsdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;

/**
 * The heartbeat alarm (Constants.ACTION_START_UP): starts the heartbeat and sets the next alarm.
 * An installed package that an ad downloaded: sends its installsucc tracks, then opens it at once
 * (sin 1) or from a notification, which sends its appactive tracks.
 */
public class PackageReceiver extends BroadcastReceiver {
	static final String ACTION_OPEN = "altavel_action_open";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Constants.ACTION_START_UP.equals(action)) {
			Bundle extras = new Bundle();
			extras.putInt("src", Constants.SRC_HEART);
			DownloadService.actionDownloadService(context, "f", extras);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + Constants.FIFTEEN_MINUTES,
					PendingIntent.getBroadcast(context, 1, intent, DownloadService.immutable()));
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && intent.getData() != null) {
			Record record = DatabaseUtils.getRecordByPkg(context, intent.getData().getSchemeSpecificPart());
			if (record == null) {
				return;
			}
			DownloadService.sendTracks(record.getInstallsucc());
			if (record.getSin() == 1) {
				open(context, record);
			} else {
				Intent open = new Intent(context, PackageReceiver.class).setAction(ACTION_OPEN)
						.putExtra("pkg", record.getPkgName());
				int id = record.getPkgName().hashCode();
				DownloadService.notify(context, id, record.getAppname(), Constants.MSG_INSTLLED,
						PendingIntent.getBroadcast(context, id, open, DownloadService.immutable()));
			}
		} else if (ACTION_OPEN.equals(action)) {
			Record record = DatabaseUtils.getRecordByPkg(context, intent.getStringExtra("pkg"));
			if (record != null) {
				open(context, record);
			}
		}
	}

	/** Starts the package (with its iaction, if the ad gives one) and sends the appactive tracks. */
	private static void open(Context context, Record record) {
		Intent launch = TextUtils.isEmpty(record.getIaction())
				? context.getPackageManager().getLaunchIntentForPackage(record.getPkgName())
				: new Intent(record.getIaction()).setPackage(record.getPkgName());
		if (launch == null) {
			return;
		}
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(launch);
			DownloadService.sendTracks(record.getAppactive());
		} catch (Exception e) {
			SDKLog.e("PackageReceiver", record.getPkgName() + " " + e);
		}
	}
}
