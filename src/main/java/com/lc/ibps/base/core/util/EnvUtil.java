/*
 * Exposes Spring's Environment through static getters once Spring injects it into the static field
 * while creating this bean.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 环境配置读取工具类
 */
@Component
public class EnvUtil implements EnvironmentAware {

	/**
	 * Null until then, so no getter may run before the context has created EnvUtil.
	 */
	private static Environment environment;

	@Override
	public void setEnvironment(Environment environment) {
		EnvUtil.environment = environment;
	}

	public static String getProperty(String key, String defaultValue) {
		return environment.getProperty(key, defaultValue);
	}

	public static <T> T getProperty(String key, Class<T> type) {
		// Returns null when the key is missing; the Environment does the conversion to type.
		return environment.getProperty(key, type);
	}

	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		return environment.getProperty(key, type, defaultValue);
	}
}
