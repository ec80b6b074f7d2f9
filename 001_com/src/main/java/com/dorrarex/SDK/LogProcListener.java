/*
 * Declares a callback taking one log message and its integer level.
 */
package com.dorrarex.SDK;

public interface LogProcListener {
	void onLogMessage(String message, int level);
}
