/*
 * Binds an IP allowlist and checks addresses and host names: exact allowlist membership, whether a
 * value's host is IPv4, and whether a host falls outside a comma-separated list of allowed names.
 */
package com.lc.ibps.cloud.config;

import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.StrUtil;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * IP 白名单与域名校验，绑定 com.lc.ibps.ip.*
 */
@Configuration
@ConfigurationProperties(prefix = "com.lc.ibps.ip")
public class IpConfig {

	// 允许访问的IP
	private List<String> allowlist = new ArrayList<>();

	public List<String> getAllowlist() {
		return allowlist;
	}

	public void setAllowlist(List<String> allowlist) {
		this.allowlist = allowlist;
	}

	public boolean isAllow(String ip) {
		// An exact, case-sensitive string match; with an empty list, this returns false for every
		// address.
		return allowlist.contains(ip);
	}

	/**
	 * value 的主机是否为 IPv4 地址
	 */
	public boolean isIp(String value) {
		return StringUtil.isNotBlank(value) && Validator.isIpv4(host(value));
	}

	/**
	 * value 的主机不在逗号分隔的 allow 之内
	 */
	public boolean isBlockHostname(String allow, String value) {
		return StringUtil.isNotBlank(allow) && StringUtil.isNotBlank(value)
				&& !StrUtil.splitTrim(allow, ',').contains(host(value));
	}

	/**
	 * 去掉协议、路径与端口，如 "http://a.com:8080/x" 得 "a.com"
	 */
	private String host(String value) {
		// The scheme is cut first so that its "//" is not taken as the start of the path. After
		// that, everything from the first "/" goes, and then everything from the first ":".
		String host = value.contains("://") ? StrUtil.subAfter(value, "://", false) : value;
		host = StrUtil.subBefore(host, "/", false);
		return StrUtil.subBefore(host, ":", false);
	}
}
