/*
 * Binds spring.mail.* into a mutable bean with a getter and a setter per field. Only
 * defaultEncoding has a default, UTF-8; the other fields stay null until configured, and
 * HookThread passes this bean to each shutdown hook.
 */
package com.lc.ibps.base.core.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 邮件配置，绑定 spring.mail.*
 */
@Configuration
@ConfigurationProperties(prefix = "spring.mail")
public class BaseMailProperties {

	private String host;

	/**
	 * Integer rather than int, so an unset port reads as null instead of 0.
	 */
	private Integer port;

	private String username;

	private String password;

	/**
	 * Kept as UTF-8 when spring.mail.default-encoding is not set.
	 */
	private String defaultEncoding = "UTF-8";

	// 发件人
	private String mailAddress;

	// 收件人
	private String notifyTo;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDefaultEncoding() {
		return defaultEncoding;
	}

	public void setDefaultEncoding(String defaultEncoding) {
		this.defaultEncoding = defaultEncoding;
	}

	/**
	 * Under Spring Boot's relaxed binding, mailAddress and notifyTo bind from
	 * spring.mail.mail-address and spring.mail.notify-to.
	 */
	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public String getNotifyTo() {
		return notifyTo;
	}

	public void setNotifyTo(String notifyTo) {
		this.notifyTo = notifyTo;
	}
}
