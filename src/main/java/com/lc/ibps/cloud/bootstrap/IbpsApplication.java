package com.lc.ibps.cloud.bootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.StopWatch;

/**
 * IBPS应用启动类
 *
 */
public class IbpsApplication {
	static Logger logger = LoggerFactory.getLogger(IbpsApplication.class);

	/**
	 * Run the Spring application, creating and refreshing a new
	 * {@link ConfigurableApplicationContext}.
	 * @param primarySource the primary source to load
	 * @param args the application arguments (usually passed from a Java main method)
	 * @return a running {@link ConfigurableApplicationContext}
	 */
	public static ConfigurableApplicationContext run(Class<?> primarySource, String... args) {
		// System properties must be set before SpringApplication runs, so that they are already in
		// the environment it builds.
		setProperty();

		StopWatch stopWatch = new StopWatch();
		stopWatch.start();

		SpringApplication app = new SpringApplication(primarySource);
		// The default startup banner log is turned off; StartupInfoLogger below writes its own
		// lines instead.
		app.setLogStartupInfo(false);

		ConfigurableApplicationContext context = app.run(args);

		// 自定义info log
		StartupInfoLogger startupInfoLogger = new StartupInfoLogger(primarySource);
		// The stopwatch is still running here, so the logged startup time covers context startup
		// and this profile log.
		startupInfoLogger.logStartupProfileInfo(context, logger);

		// 停止计时
		stopWatch.stop();

		// 自定义信息
		startupInfoLogger.logStarted(context, logger, stopWatch);

		return context;
	}

	private static void setProperty(){
		System.setProperty("spring.config.use-legacy-processing", "true");
		System.setProperty("spring.main.allow-bean-definition-overriding", "true");
		System.setProperty("spring.main.allow-circular-references", "true");
		// Limits address detection to site-local interfaces and skips common virtual or VPN
		// adapters.
		System.setProperty("spring.cloud.inetutils.use-only-site-local-interfaces", "true");
		System.setProperty("spring.cloud.inetutils.ignored-interfaces", "VMware.*,Hyper-V.*,VirtualBox.*,OpenVPN.*");

		System.setProperty("log4j2.isThreadContextMapInheritable", "true");
		System.setProperty("es.set.netty.runtime.available.processors", "false");
		System.setProperty("nacos.logging.default.config.enabled", "false");
		System.setProperty("csp.sentinel.config.file", "classpath:config/sentinel.properties");
	}
}
