/*
 * Runs the service's startup steps once Spring Boot has started: it creates the upload directory,
 * runs the bootstrap factory, lets the subclass add its own steps, logs runtime and server
 * settings, writes the process id file and then calls the web server hook. Collaborators are
 * injected through setters; the servlet context, security properties and monitor are optional and
 * may stay null. Subclasses must implement ext() and may override the other protected steps.
 */
package com.lc.ibps.cloud.bootstrap;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;

import com.lc.ibps.base.core.bootstrap.BootstrapFactory;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;

import java.io.File;
import java.lang.management.ManagementFactory;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 抽象的 CommandLineRunner
 *
 */
public abstract class AbstractCommandLineRunner extends SpringBootServletInitializer implements CommandLineRunner, ApplicationListener<ContextRefreshedEvent> {
	private static final Logger logger = LoggerFactory.getLogger(AbstractCommandLineRunner.class);

	// 文件上传根目录
	@Value("${spring.servlet.multipart.location}")
	protected String location;

	// Enable HTTPS support
	@Value("${server.ssl.enabled:false}")
	protected boolean ssl;

	// Enable HTTP/2 support
	@Value("${server.http2.enabled:false}")
	protected boolean http2;

	// Enable response compression
	@Value("${server.compression.enabled:false}")
	protected boolean compression;

	/**
	 * Required; supplies the pid file path and the version and IP address that are logged at
	 * startup.
	 */
	protected ApplicationConfig appConfig;

	@Autowired
	public void setAppConfig(ApplicationConfig appConfig) {
		this.appConfig = appConfig;
	}

	/**
	 * Optional and left null when no ServletContext bean exists; it is passed as is to
	 * AppFileUtil.init.
	 */
	private ServletContext servletContext;

	@Autowired(required = false)
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	private SecurityProperties securityProperties;

	@Autowired(required = false)
	public void setSecurityProperties(final SecurityProperties securityProperties) {
		this.securityProperties = securityProperties;
	}

	private IbpsMonitor ibpsMonitor;

	@Autowired(required = false)
	public void setIbpsMonitor(IbpsMonitor ibpsMonitor) {
		this.ibpsMonitor = ibpsMonitor;
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
	}

	@Override
	public void run(String... args) throws Exception {
		// The steps run in this fixed order, so ext() runs after the bootstrap factory is
		// initialized, and the pid file is written inside printLog() before initWebServer() runs.
		initTmp();
		initLog();
		init();
		ext();
		printLog();
		initWebServer();
	}

	protected void initWebServer(){

	}

	protected abstract void ext();

	protected void initTmp(){
		// location comes from spring.servlet.multipart.location with no default, so the property
		// must be set; the directory is created only when it is absent.
		if(!FileUtil.exist(location)){
			FileUtil.mkdir(location);
		}
	}

	protected void initLog(){

	}

	protected void init() {
		AppFileUtil.init(servletContext);
		BootstrapFactory bootstrap = (BootstrapFactory) AppUtil.getBean(BootstrapFactory.class);
		bootstrap.initialization();
		bootstrap.printBeanInfo();
	}

	protected void savePid(){
		// Takes the part of the JVM runtime name before the first '@' (for example 12345@host
		// gives 12345) and writes it to appConfig.getPidFileFullPath(); if the file cannot be
		// created or written, the JVM exits with status 1.
		final String name = ManagementFactory.getRuntimeMXBean().getName();
		final String pid = name.split("@")[0];
		final String fullFilePath = appConfig.getPidFileFullPath();
		File pidFile = null;
		try {
			pidFile = FileUtil.touch(fullFilePath);
			if (null != pidFile && pidFile.isFile() && pidFile.canRead()) {
				FileUtil.writeString(pid, pidFile, "UTF-8");
			}
		} catch (IORuntimeException e) {
			logger.error("pidfile write error", e);
			System.exit(1);
		}
		if(logger.isInfoEnabled()){
			logger.info("PID ==> {}.", pid);
			logger.info("pidfile ==> {}.", fullFilePath);
		}
	}

	protected void printLog() {
		if (BeanUtils.isNotEmpty(ibpsMonitor)){
			ibpsMonitor.jvmInfo();
		}
		if (logger.isInfoEnabled()) {
			logger.info("App version ==> {}.", appConfig.getVersion());
			logger.info("Available processors ==> {}.", Runtime.getRuntime().availableProcessors());
			logger.info("Locale language ==> {}.", LocaleContextHolder.getLocale().getLanguage());
			logger.info("Locale ip address ==> {}.", appConfig.getIpAddress());
			logger.info("Compression Enabled ==> {}.", compression);
			logger.info("SSL Enabled ==> {}.", ssl);
			logger.info("HTTP2 Enabled ==> {}.", http2);
		}
		// The pid file is written here, so a subclass that overrides printLog without calling
		// super gets no pid file.
		savePid();
		// The actuator credentials are logged only at trace level, and the password is masked.
		if (BeanUtils.isNotEmpty(securityProperties) && logger.isTraceEnabled()) {
			logger.trace("Security actuator user name:{}, password:{}", securityProperties.getUser().getName(), maskPassword(securityProperties.getUser().getPassword()));
		}
	}

	/**
	 * Replaces each character with '*', so "secret" gives "******"; blank input gives an empty
	 * string.
	 */
	private String maskPassword(String password) {
		if (StringUtil.isBlank(password)) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < password.length(); i++) {
			builder.append("*");
		}
		return builder.toString();
	}
}
