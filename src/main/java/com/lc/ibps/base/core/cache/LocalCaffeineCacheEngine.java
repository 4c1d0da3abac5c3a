/*
 * Keeps named Caffeine caches in one static map, so callers that ask for the same name share one
 * cache. It also offers typed get and put on a given cache.
 */
package com.lc.ibps.base.core.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 本地 Caffeine 缓存，按名称保存
 */
public class LocalCaffeineCacheEngine {

	private static final Map<String, Cache<String, Object>> CACHES = new ConcurrentHashMap<>();

	/**
	 * duration 不大于 0 时不设过期时间
	 */
	public static Cache<String, Object> getOrCreateCache(String name, long maximumSize, long duration, TimeUnit unit) {
		// A cache is built only for a new name. A later call with the same name returns the first
		// cache and ignores the size and duration it passes.
		return CACHES.computeIfAbsent(name, key -> {
			Caffeine<Object, Object> builder = Caffeine.newBuilder().maximumSize(maximumSize);
			if (duration > 0) {
				builder.expireAfterWrite(duration, unit);
			}
			return builder.build();
		});
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Cache<String, Object> cache, String key) {
		// Returns null for a missing or expired key. The unchecked cast fails only where the
		// caller assigns the result to the wrong type.
		return (T) cache.getIfPresent(key);
	}

	public static void put(Cache<String, Object> cache, String key, Object value) {
		cache.put(key, value);
	}
}
