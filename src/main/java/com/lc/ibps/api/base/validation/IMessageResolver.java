package com.lc.ibps.api.base.validation;

import java.util.List;

/**
 * 消息解析器，由使用本库的服务提供（如其消息表）
 */
public interface IMessageResolver {

	/**
	 * 某编码在各语言下的消息
	 */
	List<LocaleMessage> getMessages(String code);

	/**
	 * 某编码在指定语言下的消息，没有时返回 null
	 */
	LocaleMessage getMessages(String language, String code);
}
