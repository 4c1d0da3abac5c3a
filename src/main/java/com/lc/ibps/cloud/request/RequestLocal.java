/*
 * Keeps one RequestLocalModel per thread. remove must run when a request ends, so a pooled thread
 * does not keep the previous client's data.
 */
package com.lc.ibps.cloud.request;

/**
 * 当前线程的请求局部变量
 */
public class RequestLocal {

	private static final ThreadLocal<RequestLocalModel> CURRENT = new ThreadLocal<>();

	public static void setCurrent(RequestLocalModel current) {
		CURRENT.set(current);
	}

	public static RequestLocalModel getCurrent() {
		return CURRENT.get();
	}

	public static void remove() {
		CURRENT.remove();
	}
}
