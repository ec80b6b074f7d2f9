/*
 * Each start request is handed to a single-thread executor, so actions run one after another in
 * the order they arrive. Every run ends with stopSelf(startId), even when it fails. The download
 * state lives in the table_records row: download reads it by id and writes back the package name,
 * file path and day. Requests are not sent here but queued on HttpUtil's worker: tracks and the
 * heartbeat go to the head of its queue, stay reports to the tail. The static helpers sendTracks,
 * notify and immutable are also used by PackageReceiver.
 */
package com.altavel.adsdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.BuildUrl;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.MD5FileUtil;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background work, one action at a time: "b" downloads the APK of a table_records row,
 * sends its downsucc tracks and opens the installer; "f" sends the heartbeat and the stay reports
 * of the rows marked rpt; "e" sends a stay report for each package the ad page names.
 */
public class DownloadService extends Service {
	/**
	 * Each download is stored here as the MD5 of its URL plus ".apk", so the same URL always maps
	 * to the same file and a later download overwrites it.
	 */
	public static final String DL_PATH = Environment.getExternalStorageDirectory() + File.separator + "Altavel/Download/";
	private static final String CHANNEL = "altavel_download";
	/**
	 * Static, so the receiver is registered once per process even when the service is created
	 * again after stopping; it is registered on the application context, so it stays registered
	 * after this service is destroyed.
	 */
	private static boolean packageReceiverRegistered;
	/**
	 * With one thread, a second start request waits until the previous action has finished.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	/**
	 * The row id goes in the "id" extra; the "b" action reads it with -1 as the default.
	 */
	public static void actionDownloadStart(Context context, String action, long recordId) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(action);
		intent.putExtra("id", recordId);
		context.startService(intent);
	}

	/**
	 * The extras are copied into the intent: heartbeat reads "src" (default SRC_HEART) and
	 * checkPkg reads "pkg".
	 */
	public static void actionDownloadService(Context context, String action, Bundle extras) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(action);
		intent.putExtras(extras);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Since Android 8 a receiver in the manifest no longer gets PACKAGE_ADDED.
		if (!packageReceiverRegistered) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			getApplicationContext().registerReceiver(new PackageReceiver(), filter);
			packageReceiverRegistered = true;
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A null intent gives the empty action, which matches no branch, so the run
					// only stops the service; a null action is handled the same way by equals.
					String action = intent == null ? "" : intent.getAction();
					if ("b".equals(action)) {
						download(intent.getLongExtra("id", -1));
					} else if ("f".equals(action)) {
						heartbeat(intent.getIntExtra("src", Constants.SRC_HEART));
					} else if ("e".equals(action)) {
						checkPkg(intent.getStringExtra("pkg"));
					}
				} catch (Exception e) {
					SDKLog.e("DownloadService", e.toString());
				} finally {
					// stopSelf with this request's id stops the service only if no later start
					// request has arrived, so work queued behind this run is not cut off.
					stopSelf(startId);
				}
			}
		});
		// If the process is killed, the request is not delivered again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		worker.shutdown();
		super.onDestroy();
	}

	private void download(long id) {
		Record record = DatabaseUtils.getRecordById(this, id);
		if (record == null) {
			return;
		}
		// The notification title is the app name or, if that is empty, the URL's last path
		// segment; for example ".../files/game.apk" gives "game.apk".
		String name = TextUtils.isEmpty(record.getAppname()) ? Uri.parse(record.getUrl()).getLastPathSegment() : record.getAppname();
		File file = new File(DL_PATH + MD5.getMD5(record.getUrl()) + ".apk");
		try {
			// The row id doubles as the notification id, so each progress notice and the final
			// notice replace the earlier one for the same download.
			fetch(record.getUrl(), file, (int) id, name);
			String md5 = record.getApkmd5();
			// An empty apkmd5 skips the check; otherwise the comparison ignores case, and a
			// mismatch takes the same failure path as a network error.
			if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(MD5FileUtil.getFileMD5String(file.getPath()))) {
				throw new IOException("md5 mismatch");
			}
		} catch (Exception e) {
			SDKLog.e("DownloadService", record.getUrl() + " " + e);
			// On any failure the partial file is deleted and the progress notice is removed; no
			// tracks are sent and the row is left unchanged.
			file.delete();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel((int) id);
			return;
		}
		// The downsucc tracks go out only after the file has been fully fetched and has passed the
		// check.
		sendTracks(record.getDownsucc());
		// The package name read from the archive is what PackageReceiver later uses to find this
		// row on install; if the archive cannot be parsed, the row keeps its old name.
		PackageInfo archive = getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
		if (archive != null) {
			record.setPkgName(archive.packageName);
		}
		record.setFilePath(file.getPath());
		record.setDayofyear(DeviceInfo.getToday());
		DatabaseUtils.updateRecord(this, record, id);
		try {
			Intent install = new Intent(Intent.ACTION_VIEW);
			Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					? FileProvider.getUriForFile(this, getPackageName() + ".altavel.fileprovider", file) : Uri.fromFile(file);
			install.setDataAndType(uri, "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The done notice carries the same install intent, so the installer can be opened
			// again from it; the installer is also started right away.
			notify(this, (int) id, name, Constants.MSG_DOWNLOADED, PendingIntent.getActivity(this, (int) id, install, immutable()));
			startActivity(install);
		} catch (Exception e) {
			SDKLog.e("DownloadService", "install " + e);
		}
	}

	private void fetch(String url, File file, int notifyId, String name) throws IOException {
		// Creates the download directory if it is missing.
		file.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any final status other than 200 is an error, which download treats as a failed
			// download.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server gives no length; the percent then stays 0.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				int shown = -1;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// For example, total 2,000,000 and done 1,050,000 give 52%, which falls in
					// tens step 5.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// The notice is updated only when the tens digit changes, so at most 11 times
					// (0%, 10%, up to 100%); with an unknown length it is shown once, at 0%.
					if (percent / 10 != shown) {
						shown = percent / 10;
						notify(this, notifyId, name, Constants.MSG_DOWNLOAD_TIPS + percent + "%", null);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void heartbeat(int src) {
		// The heartbeat goes to the head of the queue, so it runs ahead of the stay reports that
		// are added to the tail below.
		String chn = ConfigureModule.getConfigureData("", "c").toString();
		HttpUtil.AddTaskToQueueHead(BuildUrl.buildHeartBeat(this, src, chn), Constants.MSG_TRACK, new ClickParser(), null);
		for (Record record : DatabaseUtils.getRptRecord(this)) {
			// A row with no package name has nothing to look up, so it gets neither a delete count
			// nor a stay report.
			if (TextUtils.isEmpty(record.getPkgName())) {
				continue;
			}
			HashMap<String, String> info = AppUtils.getPackageInfo(this, record.getPkgName());
			// If the package info marks the package deleted ("del" is "1"), the row's delTimes
			// count goes up by one; the stay report is still sent.
			if ("1".equals(info.get("del"))) {
				DatabaseUtils.updateDelTimes(this, record.getId(), record.getDelTimes() + 1);
			}
			stay(src, info);
		}
	}

	private void checkPkg(String pkgList) {
		// StringTokenizer treats each '@' as a delimiter and skips empty tokens, so "a@@b" gives
		// "a" and "b", and a null list gives none.
		StringTokenizer st = new StringTokenizer(pkgList == null ? "" : pkgList, "@@");
		while (st.hasMoreTokens()) {
			stay(Constants.SRC_JS, AppUtils.getPackageInfo(this, st.nextToken()));
		}
	}

	/**
	 * The stay report is a GET to STAY_URL with parameters built from the package info, queued at
	 * the tail with no listener.
	 */
	private void stay(int src, HashMap<String, String> info) {
		HttpUtil.AddTaskToQueueTail(Constants.STAY_URL + "?" + BuildUrl.buildStayParams(this, src, info), Constants.MSG_TRACK, new ClickParser(), null);
	}

	/** Sends each track of a list that Utils.list2String made. */
	static void sendTracks(String list) {
		// Splits on '@' like checkPkg. Each token is a track URL added to the head of the queue,
		// so while the worker is busy, later tokens can go out before earlier ones.
		StringTokenizer st = new StringTokenizer(list == null ? "" : list, "@@");
		while (st.hasMoreTokens()) {
			HttpUtil.AddTaskToQueueHead(st.nextToken(), Constants.MSG_TRACK, new ClickParser(), null);
		}
	}

	/**
	 * FLAG_UPDATE_CURRENT makes a matching PendingIntent take the new intent's extras;
	 * FLAG_IMMUTABLE is added only from Android M, where it exists.
	 */
	static int immutable() {
		return PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
	}

	/**
	 * Creating a channel that already exists does not reset its settings, so it is safe to create
	 * it on every call.
	 */
	static void notify(Context context, int id, String title, String text, PendingIntent action) {
		NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(action == null ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true);
		if (action != null) {
			builder.setContentIntent(action);
		}
		// A later call with the same id replaces this notice.
		manager.notify(id, builder.build());
	}
}
