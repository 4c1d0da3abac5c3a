/*
 * Holds the current thread's tenant; clear removes the entry before a pooled thread is reused.
 */
package com.lc.ibps.base.saas.context;

/**
 * 当前线程的租户
 */
public class TenantContext {

	private static final ThreadLocal<String> TENANT = new ThreadLocal<>();

	public static void clear() {
		TENANT.remove();
	}
}
