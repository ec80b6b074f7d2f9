/*
 * Installs itself as the process-wide uncaught exception handler and, on a crash, writes device
 * and stack details to a log file before ending the process. init must run first: it saves the
 * Context that collectDeviceInfo reads and the handler that was installed before it. On each
 * crash, handleException fills the shared crashInfo map with app version and Build fields.
 * saveCrashLog then logs the throwable, joins the map with the stack trace and its causes, and
 * writes the text to external storage.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final CrashHandler instance = new CrashHandler();
    private static Context appContext;
    /**
     * Handler that was installed before init. It is called only when handleException returns
     * false, which happens for a null throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Entries are never removed, so a later crash rewrites the same keys with fresh values.
     */
    private final Map<String, String> crashInfo = new HashMap<String, String>();
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    private String logPrefix;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Cache the crash information
     *
     * @param ex
     *            the uncaught exception
     * @return true if the exception was handled, false if it was null
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        collectDeviceInfo(appContext);
        saveCrashLog(ex);
        return true;
    }

    private String saveCrashLog(Throwable ex) {
        Logger.errorWithThrowable("Dorrarex", "cache Crash", ex);

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : crashInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause in the chain is also printed as a full trace of its own, after the top-level
        // trace.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            String fileName = logPrefix
                    + "-" + time
                    + "-" + timestamp + ".log";
            // The file is written only when external storage is mounted, yet the name is returned
            // either way. The path is joined directly to the name, so getCrashLogPath must end
            // with a separator. Names look like DorrarexSDK-yyyy-MM-dd_HH-mm-ss-<millis>.log.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Dorrarex.sharedInstance().getCrashLogPath();
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The stream is closed in finally so a failed write still releases the file; the
                // exception then reaches the outer catch and the method returns null.
                FileOutputStream fos = new FileOutputStream(path
                        + fileName);
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
            return fileName;
        } catch (Exception ex2) {
            Logger.errorWithThrowable("Dorrarex", "an error occured while writing file...", ex2);
        }
        return null;
    }

    /**
     * Adds versionName (the text "null" when unset) and versionCode, then every declared field of
     * Build by name, read reflectively with a null receiver. A field that cannot be read or whose
     * value is null throws inside the loop, is logged and skipped, and the rest are still
     * collected.
     */
    private void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                crashInfo.put("versionName", versionName);
                crashInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.errorWithThrowable("Dorrarex", "an error occured when collect package info", ex);
        }

        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                crashInfo.put(field.getName(), field.get(null).toString());
                Logger.error("Dorrarex", field.getName() + " : " + field.get(null));
            } catch (Exception ex) {
                Logger.errorWithThrowable("Dorrarex", "an error occured when collect crash info", ex);
            }
        }
    }

    /**
     * The earlier default handler is saved before this one replaces it, so a null throwable can
     * still be handed on. The prefix set here starts every log file name.
     */
    public void init(Context context) {
        appContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        logPrefix = "DorrarexSDK";
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A non-null throwable is logged to file; the thread then sleeps 3 seconds, the process is
        // killed and exit is called, and the earlier handler is not consulted. A null throwable
        // goes to the earlier handler when one exists, and otherwise also reaches the kill branch.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Logger.errorWithThrowable("Dorrarex", "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
