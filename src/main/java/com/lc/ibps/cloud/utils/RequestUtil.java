/*
 * Returns the direct peer address and ignores any forwarding headers.
 */
package com.lc.ibps.cloud.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求工具类
 */
public class RequestUtil {

	public static String getIpAddr(HttpServletRequest request) {
		return request.getRemoteAddr();
	}
}
