/*
 * Copies each map entry into SLF4J's MDC for the current thread; shared keys are overwritten and
 * other keys are left as they are.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

/**
 * 日志上下文工具类
 */
public class LogUtil {

	public static void setMDC(Map<String, String> contextMap) {
		for (Map.Entry<String, String> entry : contextMap.entrySet()) {
			MDC.put(entry.getKey(), entry.getValue());
		}
	}
}
