/*
 * Holds per-thread data in a ThreadLocal map. Clearing removes the entry, so a pooled thread
 * starts empty.
 */
package com.lc.ibps.base.framework.tx;

import java.util.Map;

/**
 * 当前线程的事务数据
 */
public class TransactionHelper {

	private static final ThreadLocal<Map<String, Object>> TRANSACTION_DATA = new ThreadLocal<>();

	public static void clearTransactionData() {
		TRANSACTION_DATA.remove();
	}
}
