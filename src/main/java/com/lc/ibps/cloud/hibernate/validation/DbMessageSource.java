/*
 * Resolves validation message codes to text, asking an optional IMessageResolver first when the
 * config turns the database source on, and otherwise using the properties bundles handled by the
 * Spring superclass. Every path keeps, per code, a map from locale language to result inside one
 * Caffeine cache whose name and size come from the config and whose expiry is the superclass cache
 * millis. Resolver holders sit under the bare code, bundle formats under code plus ".primary" and
 * bundle strings under code plus ".without.arguments.primary", so the three kinds are kept apart.
 * resolveCodeWithoutArguments goes through resolveCode and turns the format back into its pattern.
 */
package com.lc.ibps.cloud.hibernate.validation;

import com.github.benmanes.caffeine.cache.Cache;
import com.lc.ibps.api.base.validation.IMessageResolver;
import com.lc.ibps.api.base.validation.LocaleMessage;
import com.lc.ibps.base.core.cache.LocalCaffeineCacheEngine;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.DbMessageSourceConfig;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.lang.Nullable;

/**
 * bean param验证文本
 *
 */
public class DbMessageSource extends ReloadableResourceBundleMessageSource {
	private static final Logger log = LoggerFactory.getLogger(DbMessageSource.class);

	/**
	 * Required: enabled() and every cache lookup dereference it, so it must be injected before any
	 * message is resolved.
	 */
	private DbMessageSourceConfig dbMessageSourceConfig;
	private IMessageResolver messageResolver;

	@Autowired
	public void setDbMessageSourceConfig(DbMessageSourceConfig dbMessageSourceConfig) {
		this.dbMessageSourceConfig = dbMessageSourceConfig;
	}

	/**
	 * Optional; when absent, even an enabled database source falls back to the bundle paths.
	 */
	@Autowired(required = false)
	public void setMessageResolver(IMessageResolver messageResolver) {
		this.messageResolver = messageResolver;
	}

	/**
	 * A cache millis of zero or below stops results from being stored, though the cache is still
	 * created and read on every lookup.
	 */
	private boolean cachable(){
		return this.getCacheMillis() > 0;
	}

	private boolean enabled(){
		return dbMessageSourceConfig.isDbEnabled();
	}

	/**
	 * Called on every lookup; the config's cache name selects the cache, with its maximum size and
	 * an expiry of getCacheMillis in milliseconds.
	 */
	private Cache<String, Object> getOrCreateCaffeineCache() {
		return LocalCaffeineCacheEngine.getOrCreateCache(dbMessageSourceConfig.getCacheName(), dbMessageSourceConfig.getMaximumSize(), this.getCacheMillis(), TimeUnit.MILLISECONDS);
	}

	@Override
	protected String resolveCodeWithoutArguments(String code, Locale locale) {
		if (this.enabled()) {
			if (BeanUtils.isEmpty(messageResolver)) {
				return this.resolveCodeWithoutArgumentsCached(code, locale);
			}
			// resolveCode already falls back to bundle formats when the resolver has nothing, so
			// null here means neither source produced a format.
			MessageFormat messageFormat = this.resolveCode(code, locale);
			if (BeanUtils.isEmpty(messageFormat)) {
				return this.resolveCodeWithoutArgumentsCached(code, locale);
			} else {
				return messageFormat.toPattern();
			}
		}
		return this.resolveCodeWithoutArgumentsCached(code, locale);
	}

	/**
	 * Example: code "NotNull" with locale de_DE reads key "NotNull.without.arguments.primary" and
	 * map entry "de"; the country is ignored, so de_DE and de_AT share one entry.
	 */
	private String resolveCodeWithoutArgumentsCached(String code, Locale locale) {
		Cache<String, Object> localeCache = getOrCreateCaffeineCache();
		String key = StringUtil.build(code, ".without.arguments.primary");
		Map<String, String> localeMap = LocalCaffeineCacheEngine.get(localeCache, key);
		if(log.isDebugEnabled()){
			log.debug(">>>>>>>>>>>>>>>>>>>>>localeMap={}", localeMap);
		}
		String msg = null;
		// Synchronized because the map object itself is stored in the cache and later changed in
		// place by whichever thread misses a language.
		Map<String, String> newLocaleMap = Collections.synchronizedMap(new HashMap<>(4));
		if (localeMap == null || localeMap.size() == 0) {
			msg = super.resolveCodeWithoutArguments(code, locale);
			newLocaleMap.put(locale.getLanguage(), msg);
			if (this.cachable()) {
				LocalCaffeineCacheEngine.put(localeCache, key, newLocaleMap);
			}
		} else {
			msg = localeMap.get(locale.getLanguage());
			// A blank or null bundle result counts as a miss, so it is resolved again on each call
			// rather than served from the map.
			if (StringUtil.isBlank(msg)) {
				msg = super.resolveCodeWithoutArguments(code, locale);
				localeMap.put(locale.getLanguage(), msg);
				if (this.cachable()) {
					LocalCaffeineCacheEngine.put(localeCache, key, localeMap);
				}
			}
		}
		return msg;
	}

	@Override
	protected MessageFormat resolveCode(String code, Locale locale) {
		if (this.enabled()) {
			if (BeanUtils.isEmpty(messageResolver)) {
				return this.resolveCodeCached(code, locale);
			}
			Cache<String, Object> localeCache = getOrCreateCaffeineCache();
			// Resolver results are cached under the bare code as MessageHolder values, separate
			// from the bundle keys.
			Map<String, MessageHolder> localeMap = LocalCaffeineCacheEngine.get(localeCache, code);
			if(log.isDebugEnabled()){
				log.debug(">>>>>>>>>>>>>>>>>>>>>localeMap={}", localeMap);
			}
			Map<String, MessageHolder> newLocaleMap = Collections.synchronizedMap(new HashMap<>(4));
			// The first lookup for a code loads messages for all of its locales in one resolver
			// call.
			if (localeMap == null || localeMap.size() == 0) {
				List<LocaleMessage> localeMessages = messageResolver.getMessages(code);
				if (BeanUtils.isEmpty(localeMessages)) {
					return this.resolveCodeCached(code, locale);
				}
				for (LocaleMessage localeMessage : localeMessages) {
					String sourceLocale = localeMessage.getLocale();
					Locale messageLocale = null;
					// Either separator is accepted: "zh-cn" and "zh_CN" both become Locale("zh",
					// "CN"), and "EN" becomes Locale("en"); only the language is used as the map
					// key.
					if (sourceLocale.contains("-")) {
						String[] localeArray = sourceLocale.split("-");
						messageLocale = new Locale(localeArray[0].toLowerCase(), localeArray[1].toUpperCase());
					} else if (sourceLocale.contains("_")) {
						String[] localeArray = sourceLocale.split("_");
						messageLocale = new Locale(localeArray[0].toLowerCase(), localeArray[1].toUpperCase());
					} else {
						messageLocale = new Locale(sourceLocale.toLowerCase());
					}
					String msg = localeMessage.getMessage();
					newLocaleMap.put(messageLocale.getLanguage(), new MessageHolder(msg, messageLocale));
					if (this.cachable() && logger.isDebugEnabled()) {
						log.debug("Added message [" + msg + "] for code [" + code + "] and Locale [" + messageLocale + "]");
					}
				}
				// Assigned so the holder lookup below still works when caching is off and nothing
				// was stored.
				localeMap = newLocaleMap;
				if (this.cachable()) {
					LocalCaffeineCacheEngine.put(localeCache, code, newLocaleMap);
				}
			}
			MessageHolder holder = localeMap.get(locale.getLanguage());
			// The code is known but not in this language, so a single-locale message is fetched
			// before falling back to the bundles.
			if (holder == null) {
				LocaleMessage localeMessage = messageResolver.getMessages(locale.getLanguage(), code);
				if (BeanUtils.isEmpty(localeMessage)) {
					return this.resolveCodeCached(code, locale);
				}
				String msg = localeMessage.getMessage();
				MessageHolder messageHolder = new MessageHolder(msg, locale);
				// Added to the shared map only when caching is on; otherwise the holder serves
				// just this call.
				if (this.cachable()) {
					localeMap.put(locale.getLanguage(), messageHolder);
					if (logger.isDebugEnabled()) {
						log.debug("Added message [" + msg + "] for code [" + code + "] and Locale [" + locale + "]");
					}
				}
				return messageHolder.getMessageFormat();
			}
			return holder.getMessageFormat();
		}
		return this.resolveCodeCached(code, locale);
	}

	/**
	 * Same pattern as the string variant, but stores MessageFormat values under code plus
	 * ".primary"; a null format counts as a miss and is resolved again.
	 */
	private MessageFormat resolveCodeCached(String code, Locale locale) {
		Cache<String, Object> localeCache = getOrCreateCaffeineCache();
		String key = StringUtil.build(code, ".primary");
		Map<String, MessageFormat> localeMap = LocalCaffeineCacheEngine.get(localeCache, key);
		if(log.isDebugEnabled()){
			log.debug(">>>>>>>>>>>>>>>>>>>>>localeMap={}", localeMap);
		}
		MessageFormat mf = null;
		Map<String, MessageFormat> newLocaleMap = Collections.synchronizedMap(new HashMap<>(4));
		if (localeMap == null || localeMap.size() == 0) {
			mf = super.resolveCode(code, locale);
			newLocaleMap.put(locale.getLanguage(), mf);
			if (this.cachable()) {
				LocalCaffeineCacheEngine.put(localeCache, key, newLocaleMap);
			}
		} else {
			mf = localeMap.get(locale.getLanguage());
			if (BeanUtils.isEmpty(mf)) {
				mf = super.resolveCode(code, locale);
				localeMap.put(locale.getLanguage(), mf);
				if (this.cachable()) {
					LocalCaffeineCacheEngine.put(localeCache, key, localeMap);
				}
			}
		}
		return mf;
	}

	/**
	 * Pairs the raw resolver text with the locale it was parsed from, and builds its MessageFormat
	 * only on first use through the superclass createMessageFormat.
	 */
	protected class MessageHolder {

		private final String message;

		private final Locale locale;

		@Nullable
		private volatile MessageFormat cachedFormat;

		public MessageHolder(String message, Locale locale) {
			this.message = message;
			this.locale = locale;
		}

		public String getMessage() {
			return this.message;
		}

		/**
		 * Reads the volatile field once into a local; two threads may both build a format, and the
		 * later write wins, each built from the same message and locale.
		 */
		public MessageFormat getMessageFormat() {
			MessageFormat messageFormat = this.cachedFormat;
			if (messageFormat == null) {
				messageFormat = createMessageFormat(message, locale);
				this.cachedFormat = messageFormat;
			}

			return messageFormat;
		}

		@Override
		public String toString() {
			return this.message;
		}
	}
}
