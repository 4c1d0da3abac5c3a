/*
 * Logs the JVM name and version, and its heap figures in whole megabytes.
 */
package com.lc.ibps.cloud.bootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * JVM 信息监控
 */
@Component
public class IbpsMonitor {
	private static final Logger logger = LoggerFactory.getLogger(IbpsMonitor.class);

	/**
	 * 1,048,576 bytes. Integer division truncates, so 1,600,000,000 bytes is logged as 1525MB.
	 */
	private static final long MB = 1024 * 1024;

	public void jvmInfo() {
		Runtime runtime = Runtime.getRuntime();
		logger.info("JVM ==> {} {}.", System.getProperty("java.vm.name"), System.getProperty("java.version"));
		logger.info("JVM memory ==> max {}MB, total {}MB, free {}MB.", runtime.maxMemory() / MB, runtime.totalMemory() / MB, runtime.freeMemory() / MB);
	}
}
