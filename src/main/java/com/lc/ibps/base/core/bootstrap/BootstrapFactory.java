/*
 * Keeps the ApplicationContext that Spring hands it and logs startup facts from it: the context id
 * and start time, and the bean count, plus each bean's type at debug level.
 */
package com.lc.ibps.base.core.bootstrap;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 启动初始化
 */
@Component
public class BootstrapFactory implements ApplicationContextAware {
	private static final Logger logger = LoggerFactory.getLogger(BootstrapFactory.class);

	/**
	 * Null until Spring calls setApplicationContext, so neither method may run before this bean is
	 * initialized.
	 */
	private ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void initialization() {
		// getStartupDate is in epoch milliseconds; wrapping it in a Date makes the log readable.
		logger.info("Bootstrap initialization of {} started at {}.", applicationContext.getId(), new Date(applicationContext.getStartupDate()));
	}

	public void printBeanInfo() {
		String[] beanNames = applicationContext.getBeanDefinitionNames();
		logger.info("Bean count ==> {}.", beanNames.length);
		// With debug off, this guard skips one getType lookup per bean.
		if (logger.isDebugEnabled()) {
			for (String beanName : beanNames) {
				logger.debug("Bean {} ==> {}.", beanName, applicationContext.getType(beanName));
			}
		}
	}
}
