/*
 * Reports the whole milliseconds from a start time to now; a start in the future gives a negative
 * count.
 */
package com.lc.ibps.base.core.util.time;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * 耗时工具类
 */
public class DurationUtil {

	/**
	 * 从 start 到现在的耗时，如 "152ms"
	 */
	public static String createStr(LocalDateTime start) {
		return Duration.between(start, LocalDateTime.now()).toMillis() + "ms";
	}
}
