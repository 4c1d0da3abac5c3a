/*
 * A Thread that, when run, loads every HookService provider with ServiceLoader and calls each one
 * in turn with the application config and the mail settings.
 */
package com.lc.ibps.cloud.shutdown.runtime;

import com.lc.ibps.base.core.config.BaseMailProperties;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.shutdown.runtime.spi.HookService;

import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JVM 关闭时依次执行各 HookService
 */
public class HookThread extends Thread {
    private static final Logger logger = LoggerFactory.getLogger(HookThread.class);

    private final ApplicationConfig appConfig;
    private final BaseMailProperties mailProperties;

    public HookThread(ApplicationConfig appConfig, BaseMailProperties mailProperties) {
        this.appConfig = appConfig;
        this.mailProperties = mailProperties;
    }

    @Override
    public void run() {
        // ServiceLoader.load uses the thread's context class loader and finds providers listed
        // under META-INF/services. They run one after another, and an exception from one ends run,
        // so later hooks are skipped.
        for (HookService hookService : ServiceLoader.load(HookService.class)) {
            logger.info("Shutdown hook {} execute.", hookService.type());
            hookService.execute(appConfig, mailProperties);
        }
    }
}
