package com.syderio.pokerking.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of server replies (raw JSON or parsed lists) for the session: put() keeps a value
 * for one minute, putNoOver() until it is replaced or the cache is cleared at logout.
 */
public class CacheUtil {
	private static final long TTL = 60 * 1000;
	private static final Map<String, CacheVal> cache = new ConcurrentHashMap<String, CacheVal>();

	public static class CacheVal {
		private final Object value;
		private final long expires;

		CacheVal(Object value, long expires) {
			this.value = value;
			this.expires = expires;
		}

		public Object getValue() {
			return value;
		}
	}

	public static void clear() {
		cache.clear();
	}

	/** The value under key, or null when there is none or it has expired. */
	public static CacheVal get(String key) {
		CacheVal val = cache.get(key);
		if (val != null && val.expires < System.currentTimeMillis()) {
			cache.remove(key);
			return null;
		}
		return val;
	}

	public static void put(String key, Object value) {
		cache.put(key, new CacheVal(value, System.currentTimeMillis() + TTL));
	}

	public static void putNoOver(String key, Object value) {
		cache.put(key, new CacheVal(value, Long.MAX_VALUE));
	}
}
