/*
 * Stores the ApplicationContext in a static field when Spring creates this bean, so code outside
 * Spring can fetch beans by type.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Spring 上下文工具类
 */
@Component
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		AppUtil.context = applicationContext;
	}

	public static Object getBean(Class<?> beanClass) {
		// Throws NullPointerException if called before that happens; Spring throws when no bean,
		// or more than one, matches the class.
		return context.getBean(beanClass);
	}
}
