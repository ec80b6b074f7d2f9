package com.altavel.adsdk.net;

import org.apache.http.HttpEntity;

/**
 * One request of HttpUtil's queue and, once done, its result: outObject (the parser's return) or
 * errorMsg. The listener gets this entity back.
 */
public class TaskEntity {
	public int taskId;
	public Object outObject;
	public ErrorMsg errorMsg = new ErrorMsg();

	final String url;
	final HttpEntity entity;
	final ParseInfo parser;
	final OnResultListener listener;

	TaskEntity(String url, HttpEntity entity, int taskId, ParseInfo parser, OnResultListener listener) {
		this.url = url;
		this.entity = entity;
		this.taskId = taskId;
		this.parser = parser;
		this.listener = listener;
	}

	public interface OnResultListener {
		void onResult(Object result);

		void onError(Object result);
	}

	public static class ErrorMsg {
		public String errorMessage;
	}

	@Override
	public String toString() {
		return "TaskEntity{" + taskId + " " + url + (errorMsg.errorMessage == null ? "" : " " + errorMsg.errorMessage) + "}";
	}
}
