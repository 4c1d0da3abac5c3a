/*
 * Base class for beans that need work done when the Spring container disposes of them: destroy
 * logs the service name and port from the injected ApplicationConfig, then hands off to the
 * subclass's execute.
 */
package com.lc.ibps.cloud.dispose;

import com.lc.ibps.cloud.config.ApplicationConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 类AbstractDisposableBean.java
 *
 * @Description 服务关闭前处理
 */
public abstract class AbstractDisposableBean implements DisposableBean {
    private static final Logger logger = LoggerFactory.getLogger(AbstractDisposableBean.class);

    protected ApplicationConfig appConfig;

    @Autowired
    public void setAppConfig(ApplicationConfig appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public void destroy() throws Exception {
        logger.info("Dispose: {} destroy on port(s) {}.", appConfig.getName(), appConfig.getPort());
        // Runs after the log line, and anything execute throws leaves destroy and reaches the
        // container.
        execute();
    }

    /**
     * @Description 手动清理方法
     *
     */
    protected abstract void execute();
}
