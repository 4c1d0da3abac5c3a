/*
 * Holds the current request and response in separate thread-locals, so deep code can reach them
 * without parameters. On a thread where nothing was set, each getter returns null.
 */
package com.lc.ibps.base.web.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前线程的请求与响应
 */
public class RequestContext {

	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();
	private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<>();

	public static void setHttpServletRequest(HttpServletRequest request) {
		REQUEST.set(request);
	}

	public static void setHttpServletResponse(HttpServletResponse response) {
		RESPONSE.set(response);
	}

	public static HttpServletRequest getHttpServletRequest() {
		return REQUEST.get();
	}

	public static HttpServletResponse getHttpServletResponse() {
		return RESPONSE.get();
	}

	/**
	 * Removing both keeps a pooled thread from holding a finished request or handing it to the
	 * next one.
	 */
	public static void clearHttpReqResponse() {
		REQUEST.remove();
		RESPONSE.remove();
	}
}
