package com.selnozo.shutterbug.cache;

/**
 * A memory cache that evicts the least recently used entries once the sizes of its values add up
 * past maxSize. Android's own LruCache does the work; a null key or value is refused.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}
}
