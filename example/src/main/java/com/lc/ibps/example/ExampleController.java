/*
 * Serves GET /hello. A blank name is rejected through method validation; any other name is
 * formatted into the example.hello message for the request's locale.
 */
package com.lc.ibps.example;

import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例接口：消息来自消息解析器，校验文本来自 i18n 资源包
 */
@RestController
@Validated
public class ExampleController {

	private MessageSource messageSource;

	@Autowired
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	@GetMapping("/hello")
	public String hello(@NotBlank(message = "{example.name.blank}") @RequestParam(defaultValue = "") String name) {
		// name fills {0}, and LocaleContextHolder supplies the locale bound to the current request
		// thread.
		return messageSource.getMessage("example.hello", new Object[] { name }, LocaleContextHolder.getLocale());
	}
}
