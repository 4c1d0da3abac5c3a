/*
 * Tests the context's MessageSource in three setups: the default context, which answers from
 * bundles by locale and supplies Bean Validation messages; a nested context with the database
 * resolver on and no cache; and one cached for 60 seconds. Each nested class has its own property
 * source, so Spring builds a separate context for it. The resolver's call counter shows whether a
 * lookup reached it, so tests that count calls reset it first.
 */
package com.lc.ibps.cloud.hibernate.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.TestApplication.TestController;
import com.lc.ibps.TestApplication.TestMessageResolver;

import java.util.Locale;

import javax.validation.ConstraintViolationException;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.test.context.TestPropertySource;

/**
 * The context's messageSource as IbpsAutoConfigure builds it: bundles under i18n/ and the test resolver.
 */
@SpringBootTest
class DbMessageSourceTest {
	/**
	 * Argument array shared by the resolver tests; the expected texts show it filled in, as in
	 * "Hello, a".
	 */
	static final Object[] ARGS = { "a" };

	@Autowired
	MessageSource messageSource;

	@Autowired
	TestController controller;

	@Test
	void bundleAnswersByLocale() {
		assertEquals("Name must not be blank", messageSource.getMessage("test.name.blank", null, Locale.US));
		assertEquals("名称不能为空", messageSource.getMessage("test.name.blank", null, Locale.SIMPLIFIED_CHINESE));
	}

	@Test
	void validationMessageComesFromBundleInAskedLanguage() {
		// The locale is set on this thread before the call so the violation message is built in
		// Chinese; the finally block resets it so later tests on the thread get the default again.
		LocaleContextHolder.setLocale(Locale.SIMPLIFIED_CHINESE);
		try {
			// A single space is blank, so validation rejects the call and it throws instead of
			// returning.
			ConstraintViolationException e = assertThrows(ConstraintViolationException.class, () -> controller.hello(" "));
			assertEquals("名称不能为空", e.getConstraintViolations().iterator().next().getMessage());
		} finally {
			LocaleContextHolder.resetLocaleContext();
		}
	}

	@Nested
	@TestPropertySource(properties = { "com.lc.messages.db-enabled=true", "com.lc.messages.cache-name=uncached" })
	class Resolver {
		@Autowired
		MessageSource messageSource;

		@Autowired
		TestMessageResolver resolver;

		@Test
		void answersFromResolverForDashAndPlainLocales() {
			assertEquals("你好，a", messageSource.getMessage("test.hello", ARGS, Locale.SIMPLIFIED_CHINESE));
			assertEquals("Hello, a", messageSource.getMessage("test.hello", ARGS, Locale.US));
		}

		@Test
		void unknownLanguageIsAskedForAlone() {
			// Locale.FRANCE is fr_FR; the expected text shows the lookup for it still gets the
			// resolver's French answer.
			assertEquals("Bonjour, a", messageSource.getMessage("test.hello", ARGS, Locale.FRANCE));
		}

		@Test
		void codeResolverLacksFallsBackToBundle() {
			// The resolver has no entry for this code in this setup, so the English text comes
			// from the bundle.
			assertEquals("Name must not be blank", messageSource.getMessage("test.name.blank", null, Locale.US));
		}

		@Test
		void resolverAskedEveryTimeWithoutCacheSeconds() {
			// The counter is reset because other tests in this shared context also call the
			// resolver; two lookups then giving two calls shows nothing is cached.
			resolver.calls.set(0);
			messageSource.getMessage("test.hello", ARGS, Locale.US);
			messageSource.getMessage("test.hello", ARGS, Locale.US);
			assertEquals(2, resolver.calls.get());
		}
	}

	@Nested
	@TestPropertySource(properties = { "com.lc.messages.db-enabled=true", "com.lc.messages.cache-name=cached",
			"com.lc.messages.cache-seconds=60" })
	class Cached {
		@Autowired
		MessageSource messageSource;

		@Autowired
		TestMessageResolver resolver;

		@Test
		void resolverAskedOnceForRepeatedLookups() {
			resolver.calls.set(0);
			assertEquals("Hello, a", messageSource.getMessage("test.hello", ARGS, Locale.US));
			assertEquals("你好，a", messageSource.getMessage("test.hello", ARGS, Locale.SIMPLIFIED_CHINESE));
			messageSource.getMessage("test.hello", ARGS, Locale.US);
			// Three lookups over two locales end with one resolver call, so the cached result
			// served the Chinese lookup and the repeated US lookup too.
			assertEquals(1, resolver.calls.get());
		}
	}
}
