/*
 * A component whose execute logs the application name from appConfig, a field it inherits from
 * AbstractDisposableBean.
 */
package com.lc.ibps.example;

import com.lc.ibps.cloud.dispose.AbstractDisposableBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 服务关闭前的清理
 */
@Component
public class ExampleDisposableBean extends AbstractDisposableBean {
	private static final Logger logger = LoggerFactory.getLogger(ExampleDisposableBean.class);

	@Override
	protected void execute() {
		logger.info("Example service {} cleaned up.", appConfig.getName());
	}
}
