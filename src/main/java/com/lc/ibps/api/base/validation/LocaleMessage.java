/*
 * An immutable pair of a locale tag and its text. Resolvers match on the tag by prefix, and the
 * text may hold {0}-style placeholders.
 */
package com.lc.ibps.api.base.validation;

/**
 * 某语言下的消息文本，语言如 "zh-CN"、"zh_CN" 或 "en"
 */
public class LocaleMessage {

	private final String locale;
	private final String message;

	public LocaleMessage(String locale, String message) {
		this.locale = locale;
		this.message = message;
	}

	public String getLocale() {
		return locale;
	}

	public String getMessage() {
		return message;
	}
}
