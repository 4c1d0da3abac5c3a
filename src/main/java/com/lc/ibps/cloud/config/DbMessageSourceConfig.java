/*
 * Binds com.lc.messages.* into three settings with defaults: lookup through the message resolver
 * is off, the cache is named messages, and it holds at most 1000 entries.
 */
package com.lc.ibps.cloud.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 数据库消息配置，绑定 com.lc.messages.*
 */
@Configuration
@ConfigurationProperties(prefix = "com.lc.messages")
public class DbMessageSourceConfig {

	// 是否从消息解析器读取
	private boolean dbEnabled = false;

	// 缓存名称
	private String cacheName = "messages";

	// 缓存最大条数
	private long maximumSize = 1000;

	public boolean isDbEnabled() {
		return dbEnabled;
	}

	public void setDbEnabled(boolean dbEnabled) {
		this.dbEnabled = dbEnabled;
	}

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	/**
	 * A long, matching the maximumSize argument that LocalCaffeineCacheEngine.getOrCreateCache
	 * takes.
	 */
	public long getMaximumSize() {
		return maximumSize;
	}

	public void setMaximumSize(long maximumSize) {
		this.maximumSize = maximumSize;
	}
}
