/*
 * Starts the example service through IbpsApplication.run and scans every com.lc.ibps package, so
 * the library's beans are found. It overrides the ext hook of AbstractCommandLineRunner to log the
 * upload folder.
 */
package com.lc.ibps.example;

import com.lc.ibps.cloud.bootstrap.AbstractCommandLineRunner;
import com.lc.ibps.cloud.bootstrap.IbpsApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class ExampleApplication extends AbstractCommandLineRunner {
	private static final Logger logger = LoggerFactory.getLogger(ExampleApplication.class);

	public static void main(String[] args) {
		IbpsApplication.run(ExampleApplication.class, args);
	}

	@Override
	protected void ext() {
		// location is inherited from AbstractCommandLineRunner, since this class declares no such
		// field.
		logger.info("Example service ready, upload folder ==> {}.", location);
	}
}
