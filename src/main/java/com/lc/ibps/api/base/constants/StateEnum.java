/*
 * Pairs each refusal state with a numeric code and a display text; FilterChainTest reads both back
 * from refusal bodies.
 */
package com.lc.ibps.api.base.constants;

/**
 * 状态码
 */
public enum StateEnum {

	ILLEGAL_REQUEST(6010001, "非法请求"),
	ILLEGAL_DOMAIN(6010002, "非法域名");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
