/*
 * A mutable per-request holder that carries only the client IP.
 */
package com.lc.ibps.cloud.request;

/**
 * 请求局部变量
 */
public class RequestLocalModel {

	// 客户端IP
	private String ip;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
