/*
 * Sends SDK log lines to Logcat and to Dorrarex.postLog. Each public method fixes a level and
 * calls logInternal, which filters by level, joins the message with any stack trace and writes the
 * same text to both outputs.
 */
package com.dorrarex.SDK;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

public class Logger {
	private static void logInternal(int level, String tag, String line,
			@Nullable Throwable throwable) {
		boolean hasMsg = false;
		boolean hasThr = false;

		// Unless "DorrarexDebug" is loggable at DEBUG, only INFO and
		// above print. When it is, each level is gated by the "Dorrarex" tag.
		boolean isLoggable = Log.isLoggable("DorrarexDebug", Log.DEBUG);

		// For example, when DorrarexDebug is not loggable, debug() is dropped and warn() prints.
		// When it is loggable, warn() prints only if the "Dorrarex" tag is loggable at WARN.
		if ((!isLoggable && level >= Log.INFO)
				|| (isLoggable && isLoggable(level))) {
			hasMsg = !TextUtils.isEmpty(line);
			hasThr = throwable != null;
			StringBuilder builder = new StringBuilder();
			if (hasMsg) {
				builder.append(line);
			}

			// A newline goes between message and stack trace only when both exist; a null or empty
			// line with no throwable still logs an empty string.
			if (hasMsg && hasThr) {
				builder.append('\n');
			}

			if (hasThr) {
				builder.append(Log.getStackTraceString(throwable));
			}

			Log.println(level, tag, builder.toString());
			Dorrarex.postLog(builder.toString(), level);
		}
	}

	private static boolean isLoggable(int level) {
		return Log.isLoggable("Dorrarex", level);
	}

	// -------------------------------------------------------------------------------------------------------------
	// Public APIs
	// -------------------------------------------------------------------------------------------------------------

	public static void verbose(String tag, String line) {
		logInternal(Log.VERBOSE, tag, line, null);
	}

	public static void debug(String tag, String line) {
		logInternal(Log.DEBUG, tag, line, null);
	}

	public static void info(String tag, String line) {
		logInternal(Log.INFO, tag, line, null);
	}

	public static void warn(String tag, String line) {
		logInternal(Log.WARN, tag, line, null);
	}

	public static void error(String tag, String line) {
		logInternal(Log.ERROR, tag, line, null);
	}

	public static void errorWithThrowable(String tag, String line,
			Throwable throwable) {
		logInternal(Log.ERROR, tag, line, throwable);
	}
}
