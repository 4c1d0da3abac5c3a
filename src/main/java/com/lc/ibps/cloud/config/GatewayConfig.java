/*
 * Binds a switch and a list of Ant patterns, and tells whether a URL matches any of the patterns.
 */
package com.lc.ibps.cloud.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.AntPathMatcher;

/**
 * 网关校验配置，绑定 com.lc.ibps.gateway.*
 */
@Configuration
@ConfigurationProperties(prefix = "com.lc.ibps.gateway")
public class GatewayConfig {

	/**
	 * One matcher is shared by every call of isIgnore.
	 */
	private static final AntPathMatcher MATCHER = new AntPathMatcher();

	// 关闭网关校验
	private boolean disable = false;

	// 不校验的地址（Ant 模式）
	private List<String> ignores = new ArrayList<>();

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public List<String> getIgnores() {
		return ignores;
	}

	public void setIgnores(List<String> ignores) {
		this.ignores = ignores;
	}

	public boolean isIgnore(String url) {
		return ignores.stream().anyMatch(pattern -> MATCHER.match(pattern, url));
	}
}
