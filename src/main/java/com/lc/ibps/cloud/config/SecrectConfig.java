/*
 * Binds two secret strings from com.lc.ibps.secret.*, one for gateway calls and one for inner
 * calls, with plain getters and setters.
 */
package com.lc.ibps.cloud.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 网关与内部调用的密钥，绑定 com.lc.ibps.secret.*
 */
@Configuration
@ConfigurationProperties(prefix = "com.lc.ibps.secret")
public class SecrectConfig {

	// 网关密钥
	private String gatewaySecretValue = "";

	// 内部调用密钥
	private String innerSecretValue = "";

	public String getGatewaySecretValue() {
		return gatewaySecretValue;
	}

	public void setGatewaySecretValue(String gatewaySecretValue) {
		this.gatewaySecretValue = gatewaySecretValue;
	}

	public String getInnerSecretValue() {
		return innerSecretValue;
	}

	public void setInnerSecretValue(String innerSecretValue) {
		this.innerSecretValue = innerSecretValue;
	}
}
