/*
 * Clears every MDC entry on the current thread.
 */
package com.lc.ibps.base.core.util;

import org.slf4j.MDC;

/**
 * 线程上下文工具类
 */
public class ThreadContextUtil {

	public static void cleanAll() {
		MDC.clear();
	}
}
