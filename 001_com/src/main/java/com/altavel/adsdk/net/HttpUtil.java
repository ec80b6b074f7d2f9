/*
 * A single deque is shared by every caller, and one daemon thread, started on first use, takes
 * tasks from its front. So a head task added while the worker is busy runs next, and several head
 * tasks run newest first. A request is a GET, or a POST when the task has an entity, and it sends
 * the SDK version and package name as headers. Anything other than a 200 reply counts as an error.
 * The parser runs on the worker, and only a task with a listener gets a callback.
 */
package com.altavel.adsdk.net;

import android.os.Handler;
import android.os.Looper;

import com.altavel.adsdk.AppInfo;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.HeadAction;
import com.altavel.adsdk.utils.SDKLog;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Runs the SDK's requests one at a time on a single worker thread. Head tasks go before the queued
 * ones, tail tasks after them. Each task's reply is parsed on the worker, then exactly one callback,
 * onResult or onError, reaches its listener on the main thread.
 */
public class HttpUtil {

	/**
	 * Unbounded, so adding a task never blocks the caller.
	 */
	private static final LinkedBlockingDeque<TaskEntity> queue = new LinkedBlockingDeque<TaskEntity>();
	/**
	 * Created at most once, by startWorker.
	 */
	private static Thread worker;

	public static void AddTaskToQueueHead(String url, int taskId, ParseInfo parser, TaskEntity.OnResultListener listener) {
		AddTaskToQueueHead(url, null, taskId, parser, listener);
	}

	public static void AddTaskToQueueHead(String url, HttpEntity entity, int taskId, ParseInfo parser,
			TaskEntity.OnResultListener listener) {
		// For example, if heads A then B are added while the worker is busy, B runs before A.
		queue.addFirst(new TaskEntity(url, entity, taskId, parser, listener));
		startWorker();
	}

	public static void AddTaskToQueueTail(String url, int taskId, ParseInfo parser, TaskEntity.OnResultListener listener) {
		queue.addLast(new TaskEntity(url, null, taskId, parser, listener));
		startWorker();
	}

	/**
	 * Synchronized, so two first callers cannot start two worker threads.
	 */
	private static synchronized void startWorker() {
		if (worker != null) {
			return;
		}
		worker = new Thread("altavel-http") {
			@Override
			public void run() {
				while (true) {
					try {
						// takeFirst blocks while the queue is empty.
						execute(queue.takeFirst());
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// A daemon thread, so it does not keep the process's JVM running.
		worker.setDaemon(true);
		worker.start();
	}

	private static void execute(final TaskEntity task) {
		boolean ok = false;
		try {
			String body = request(task);
			// A parser exception counts as a failure, just like a network error.
			task.outObject = task.parser.parseInBackgroud(body);
			ok = true;
		} catch (Throwable e) {
			// Falls back to toString when the exception has no message, for example a
			// NullPointerException with none.
			task.errorMsg.errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
			SDKLog.e("HttpUtil", task.toString());
		}
		// Tasks with no listener, such as tracks and stay reports, end here; their failures were
		// already logged above.
		if (task.listener == null) {
			return;
		}
		final boolean success = ok;
		// Posting through the main looper makes the listener run on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					task.listener.onResult(task);
				} else {
					task.listener.onError(task);
				}
			}
		});
	}

	private static String request(TaskEntity task) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty(HeadAction.AltavelVersion, Constants.SDK_VERSION);
			conn.setRequestProperty(HeadAction.AltavelPkg, AppInfo.packageName);
			// A task with an entity is sent as a POST with its body and content type; otherwise
			// the default GET is used.
			if (task.entity != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (task.entity.getContentType() != null) {
					conn.setRequestProperty("Content-Type", task.entity.getContentType().getValue());
				}
				OutputStream out = conn.getOutputStream();
				task.entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8, whatever charset the server declares.
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
