/*
 * Declares the shared infrastructure beans: the bootstrap with its shutdown hook, a load-balanced
 * RestTemplate, a database-backed message source, bean validation and four request filters. The
 * validation beans form a chain: messageSource is passed to the validator, and the validator's
 * underlying Validator is passed to the method validation post-processor. As a result, messages
 * for both bean and method validation are resolved through DbMessageSource.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.base.core.config.BaseMailProperties;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.cloud.bootstrap.IbpsBootstrap;
import com.lc.ibps.cloud.filter.ClientAllowIpFilter;
import com.lc.ibps.cloud.filter.GatewayFilter;
import com.lc.ibps.cloud.filter.HostnameFilter;
import com.lc.ibps.cloud.filter.LogFilter;
import com.lc.ibps.cloud.hibernate.validation.DbMessageSource;
import com.lc.ibps.cloud.util.MessageSourceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;
import org.springframework.web.client.RestTemplate;

@Configuration
public class IbpsAutoConfigure {
	private static final Logger logger = LoggerFactory.getLogger(IbpsAutoConfigure.class);

	private ApplicationConfig appConfig;

	private BaseMailProperties mailProperties;

	@Autowired
	public IbpsAutoConfigure(ApplicationConfig appConfig, BaseMailProperties mailProperties) {
		this.appConfig = appConfig;
		this.mailProperties = mailProperties;
	}

	@Bean
	public IbpsBootstrap bootstrap() {
		// Creating this bean registers the shutdown hook as a side effect, once for each time the
		// bean is created.
		return IbpsBootstrap.build(appConfig, mailProperties).hook();
	}

	/**
	 * 注入RestTemplate
	 * @return
	 */
	@Bean
	@LoadBalanced
	public RestTemplate restTemplate() {
		if(logger.isDebugEnabled()){
			logger.debug("rest template initial.");
		}
		// @LoadBalanced makes this template resolve service names in request URLs through Spring
		// Cloud's load balancer, not through DNS.
		return new RestTemplate();
	}

	@Bean(name = "messageSource")
	@DependsOn(value = "envUtil")
	public MessageSource messageSource() {
		DbMessageSource source = new DbMessageSource();
		// Unset properties fall back to these defaults: codes are used as default messages, the
		// cache seconds are 0 and the encoding is UTF-8.
		boolean useCodeAsDefaultMessage = EnvUtil.getProperty("com.lc.messages.use-code-as-default-message", Boolean.class, true);
		source.setUseCodeAsDefaultMessage(useCodeAsDefaultMessage);
		int cacheSeconds = EnvUtil.getProperty("com.lc.messages.cache-seconds", Integer.class, 0);
		source.setCacheSeconds(cacheSeconds);
		String defaultEncoding = EnvUtil.getProperty("com.lc.messages.default-encoding", "UTF-8");
		source.setDefaultEncoding(defaultEncoding);
		MessageSourceUtil.addBeannames(source);
		return source;
	}

	@Bean
	public LocalValidatorFactoryBean validator(MessageSource messageSource) {
		LocalValidatorFactoryBean validator = new LocalValidatorFactoryBean();
		validator.setValidationMessageSource(messageSource);
		return validator;
	}

	@Bean
	public MethodValidationPostProcessor methodValidationPostProcessor(LocalValidatorFactoryBean validator) {
		MethodValidationPostProcessor processor = new MethodValidationPostProcessor();
		// The post-processor gets the same Validator, so @Validated method checks use the
		// database-backed messages.
		processor.setValidator(validator.getValidator());
		return processor;
	}

	/**
	 * 请求过滤器，Spring Boot 按 getOrder() 串联
	 */
	@Bean
	public LogFilter logFilter() {
		return new LogFilter();
	}

	@Bean
	public HostnameFilter hostnameFilter() {
		return new HostnameFilter();
	}

	@Bean
	public GatewayFilter gatewayFilter() {
		return new GatewayFilter();
	}

	@Bean
	public ClientAllowIpFilter clientAllowIpFilter() {
		return new ClientAllowIpFilter();
	}
}
