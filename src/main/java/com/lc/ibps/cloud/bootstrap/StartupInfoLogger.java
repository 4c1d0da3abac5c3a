/*
 * Writes Spring Boot style startup lines to a logger the caller supplies: first the active
 * profiles, then the class name with the measured start time and the JVM uptime.
 */
package com.lc.ibps.cloud.bootstrap;

import java.lang.management.ManagementFactory;

import org.slf4j.Logger;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.util.ClassUtils;
import org.springframework.util.StopWatch;

/**
 * 启动信息日志
 */
class StartupInfoLogger {

	/**
	 * Only the short name is logged, so com.lc.ibps.example.ExampleApplication shows as
	 * ExampleApplication.
	 */
	private final Class<?> sourceClass;

	StartupInfoLogger(Class<?> sourceClass) {
		this.sourceClass = sourceClass;
	}

	/**
	 * 激活的 profile，没有时为默认 profile
	 */
	void logStartupProfileInfo(ConfigurableApplicationContext context, Logger logger) {
		Environment environment = context.getEnvironment();
		String[] activeProfiles = environment.getActiveProfiles();
		if (activeProfiles.length == 0) {
			logger.info("No active profile set, falling back to default profiles: {}", String.join(", ", environment.getDefaultProfiles()));
		} else {
			logger.info("The following profiles are active: {}", String.join(", ", activeProfiles));
		}
	}

	void logStarted(ConfigurableApplicationContext context, Logger logger, StopWatch stopWatch) {
		// Uptime arrives in milliseconds, so 12345 becomes 12.345 seconds. The stopWatch covers
		// only what the caller timed.
		double uptime = ManagementFactory.getRuntimeMXBean().getUptime() / 1000.0;
		logger.info("Started {} in {} seconds (JVM running for {})", ClassUtils.getShortName(sourceClass), stopWatch.getTotalTimeSeconds(), uptime);
	}
}
