package com.quadelin.android.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

// This cache follows the least recently used algorithm

public class KeyValueCache<K, V> {
	private int boundMin;
	private int boundMax;
	private Map<K, V> cache;
	private Map<K, Long> stampedKeys;
	private Map<Long, K> sortedKeys;
	
	/**
	 * Starts at -1 so the first pre-increment yields 0; stamps only grow, so each key's stamp is
	 * unique and orders keys by last use.
	 */
	private long stamp = -1;
		
	public KeyValueCache(int bound1, int bound2) {
		boundMin = Math.min(bound1, bound2);
		boundMax = Math.max(bound1, bound2);
		// Sized so boundMax entries fit without a rehash at the default 0.75 load factor, e.g.
		// boundMax 30 gives 41.
		cache = new HashMap<K, V>((int)(boundMax/0.75) + 1);
		stampedKeys = new HashMap<K, Long>((int)(boundMax/0.75) + 1);
		sortedKeys = new TreeMap<Long, K>();
	}
	
	// get the value matching the given key
	public synchronized V get(K key) {
		V value = cache.get(key);
		// A key mapped to null is not restamped.
		if (value != null)
			stampedKeys.put(key, ++stamp);
		return value;
	}
	
	// put the key/value pair in the cache
	public synchronized void put(K key, V value) {
		// if cache is full, delete LRU entries
		if (cache.size() >= boundMax)
			downSizeCache();
		
		cache.put(key, value);
		stampedKeys.put(key, ++stamp);
	}
	
	// delete the LRU entries of the cache so that it holds at most boundMin entries
	private void downSizeCache() {
		// we remove the oldest entries from the table
		// start with the entries that have the lowest stamps
		sortedKeys.clear();
		for (Map.Entry<K, Long> entry : stampedKeys.entrySet())
			sortedKeys.put(entry.getValue(), entry.getKey());
		// Evicts lowest stamps first until at most boundMin remain. With bounds 20 and 30, the
		// 31st put removes 10 entries, then adds one.
		for (K key : sortedKeys.values()) {
			cache.remove(key);
			stampedKeys.remove(key);
			if (cache.size() <= boundMin)
				break;
		}
	}
	
	public synchronized void clear() {
		cache.clear();
		stampedKeys.clear();
	}
}
