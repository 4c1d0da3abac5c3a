/*
 * A test service built on the library. Its runner flag, disposal flag, message resolver and two
 * endpoints let tests check startup, shutdown, message lookup, parameter validation, and what the
 * filters leave on the request thread.
 */
package com.lc.ibps;

import com.lc.ibps.api.base.validation.IMessageResolver;
import com.lc.ibps.api.base.validation.LocaleMessage;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.bootstrap.AbstractCommandLineRunner;
import com.lc.ibps.cloud.dispose.AbstractDisposableBean;
import com.lc.ibps.cloud.request.RequestLocal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.validation.constraints.NotBlank;

import org.slf4j.MDC;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A service built on the library, as the README shows, with the beans the tests look through.
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class TestApplication extends AbstractCommandLineRunner {

	/**
	 * volatile so a write from any thread is seen by the test that reads it; the test resets it
	 * before each run.
	 */
	public static volatile boolean extRan;

	@Override
	protected void ext() {
		// Setting this proves the runner's ext hook was called.
		extRan = true;
	}

	@Component
	public static class TestDisposableBean extends AbstractDisposableBean {
		/**
		 * The test resets it before startup and reads it after the context closes, to prove that
		 * disposal ran.
		 */
		public static volatile boolean executed;

		@Override
		protected void execute() {
			executed = true;
		}
	}

	/** Stands in for a service's message table, and counts how often it is asked. */
	@Component
	public static class TestMessageResolver implements IMessageResolver {
		/**
		 * Counts single-argument lookups, so a test can tell how often the resolver was consulted.
		 */
		public final AtomicInteger calls = new AtomicInteger();

		@Override
		public List<LocaleMessage> getMessages(String code) {
			calls.incrementAndGet();
			// Gives Chinese and English text only for test.hello, and an empty list for any other
			// code.
			return "test.hello".equals(code)
					? Arrays.asList(new LocaleMessage("zh-CN", "你好，{0}"), new LocaleMessage("en", "Hello, {0}"))
					: Collections.emptyList();
		}

		@Override
		public LocaleMessage getMessages(String language, String code) {
			// Answers only the pair of fr and test.hello; any other pair gets null, so French text
			// can come only from this method.
			return "fr".equals(language) && "test.hello".equals(code) ? new LocaleMessage("fr", "Bonjour, {0}") : null;
		}
	}

	@RestController
	@Validated
	public static class TestController {

		@GetMapping("/hello")
		public String hello(@NotBlank(message = "{test.name.blank}") @RequestParam String name) {
			return "hello " + name;
		}

		/** What the filters left on this thread while the request runs. */
		@GetMapping("/probe")
		public Map<String, String> probe() {
			// Copies the thread's MDC, then adds the RequestLocal IP and the trace id, so the JSON
			// shows the thread state while the request runs.
			Map<String, String> seen = new HashMap<>(MDC.getCopyOfContextMap());
			seen.put("requestLocalIp", RequestLocal.getCurrent() == null ? null : RequestLocal.getCurrent().getIp());
			seen.put("contextTraceId", ContextUtil.getTraceId());
			return seen;
		}
	}
}
