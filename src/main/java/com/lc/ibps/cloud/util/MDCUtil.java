/*
 * Puts the app.name property, or empty text, into MDC under appname.
 */
package com.lc.ibps.cloud.util;

import com.lc.ibps.base.core.util.EnvUtil;

import org.slf4j.MDC;

/**
 * 日志 MDC 默认值
 */
public class MDCUtil {

	public static void setDefaultMDC() {
		MDC.put("appname", EnvUtil.getProperty("app.name", ""));
	}
}
