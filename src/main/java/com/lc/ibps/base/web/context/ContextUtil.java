/*
 * Keeps two ids per thread, and set and get affect only the calling thread. FilterChainTest
 * expects both to be null once a request has finished.
 */
package com.lc.ibps.base.web.context;

/**
 * 当前线程的 span id 与 trace id
 */
public class ContextUtil {

	private static final ThreadLocal<String> ID = new ThreadLocal<>();
	private static final ThreadLocal<String> TRACE_ID = new ThreadLocal<>();

	public static void setId(String id) {
		ID.set(id);
	}

	public static String getId() {
		return ID.get();
	}

	public static void setTraceId(String traceId) {
		TRACE_ID.set(traceId);
	}

	public static String getTraceId() {
		return TRACE_ID.get();
	}

	public static void cleanAll() {
		ID.remove();
		TRACE_ID.remove();
	}
}
