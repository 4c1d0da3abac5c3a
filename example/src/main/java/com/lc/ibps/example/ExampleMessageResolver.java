/*
 * Answers message lookups from an in-memory map that the constructor fills once, keyed by code,
 * with one LocaleMessage per locale.
 */
package com.lc.ibps.example;

import com.lc.ibps.api.base.validation.IMessageResolver;
import com.lc.ibps.api.base.validation.LocaleMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 消息解析器：内存中的表，代替服务自己的消息表
 */
@Component
public class ExampleMessageResolver implements IMessageResolver {

	private final Map<String, List<LocaleMessage>> messages = new HashMap<>();

	public ExampleMessageResolver() {
		// The order of entries matters to the prefix match below, because the first match wins.
		// Arrays.asList gives a fixed-size list.
		messages.put("example.hello", Arrays.asList(new LocaleMessage("zh-CN", "你好，{0}！"), new LocaleMessage("en", "Hello, {0}!")));
	}

	@Override
	public List<LocaleMessage> getMessages(String code) {
		// An unknown code yields an empty list and never null.
		return messages.getOrDefault(code, Collections.emptyList());
	}

	@Override
	public LocaleMessage getMessages(String language, String code) {
		// Returns the first entry whose locale starts with language. For example, "zh" finds
		// "zh-CN", while "en-US" finds nothing and gets null, because "en" does not start with
		// "en-US".
		for (LocaleMessage message : getMessages(code)) {
			if (message.getLocale().startsWith(language)) {
				return message;
			}
		}
		return null;
	}
}
