/*
 * Shutdown work loaded by ServiceLoader. type names the hook in HookThread's log line, and execute
 * receives the app config and the mail settings.
 */
package com.lc.ibps.cloud.shutdown.runtime.spi;

import com.lc.ibps.base.core.config.BaseMailProperties;
import com.lc.ibps.cloud.config.ApplicationConfig;

/**
 * JVM 关闭钩子服务，由 ServiceLoader 加载
 */
public interface HookService {

    String type();

    void execute(ApplicationConfig appConfig, BaseMailProperties mailProperties);
}
