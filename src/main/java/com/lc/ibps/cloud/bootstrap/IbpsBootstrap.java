/*
 * Registers a JVM shutdown hook that carries the application config and mail properties. build()
 * creates an instance and hook() adds the thread and returns this, so the two calls can be
 * chained.
 */
package com.lc.ibps.cloud.bootstrap;

import com.lc.ibps.base.core.config.BaseMailProperties;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.shutdown.runtime.HookThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 项目启动Bootstrap类
 */
public class IbpsBootstrap {
	private static final Logger logger = LoggerFactory.getLogger(IbpsBootstrap.class);

	private ApplicationConfig appConfig;
	private BaseMailProperties mailProperties;

	@Autowired
	public IbpsBootstrap(ApplicationConfig appConfig, BaseMailProperties mailProperties) {
		this.appConfig = appConfig;
		this.mailProperties = mailProperties;
	}

	/**
	 * 构建实例
	 * @return
	 */
	public static IbpsBootstrap build(ApplicationConfig appConfig, BaseMailProperties mailProperties) {
		return new IbpsBootstrap(appConfig, mailProperties);
	}

	/**
	 * 添加JVM关闭钩子
	 * @return
	 */
	public IbpsBootstrap hook() {
		if (logger.isDebugEnabled()) {
			logger.debug("add shutdown hook.");
		}
		// A new HookThread is created on each call, so calling hook() twice registers two threads
		// that both run at shutdown.
		Runtime.getRuntime().addShutdownHook(new HookThread(appConfig, mailProperties));
		return this;
	}
}
