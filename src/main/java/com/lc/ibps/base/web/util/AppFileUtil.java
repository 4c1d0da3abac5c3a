/*
 * Records the application root path in a static field and exposes it.
 */
package com.lc.ibps.base.web.util;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 应用文件路径工具类
 */
public class AppFileUtil {
	private static final Logger logger = LoggerFactory.getLogger(AppFileUtil.class);

	private static String appRootPath;

	/**
	 * 保存应用根路径；无 ServletContext 时取 user.dir
	 */
	public static void init(ServletContext servletContext) {
		// getRealPath("/") maps the web root to a disk path; without a ServletContext, the process
		// working directory is used.
		appRootPath = servletContext == null ? System.getProperty("user.dir") : servletContext.getRealPath("/");
		logger.info("App root path ==> {}.", appRootPath);
	}

	/**
	 * Null until init has run.
	 */
	public static String getAppRootPath() {
		return appRootPath;
	}
}
