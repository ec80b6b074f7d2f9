package com.altavel.adsdk.net;

/**
 * Turns a reply body into the task's result; runs on HttpUtil's worker thread.
 */
public interface ParseInfo {
	Object parseInBackgroud(Object result);
}
