/*
 * Size-bounded cache that evicts least recently used entries. An access-ordered LinkedHashMap
 * tracks recency and decides eviction, while a plain HashMap holds the same entries so getSilent
 * can read without changing that order. put, remove and trimToSize keep both maps and the running
 * size in step under the instance lock, and call entryRemoved only after releasing it. Subclasses
 * may override sizeOf to weigh entries; by default each entry counts 1, so maxSize is an entry
 * count.
 */
package com.naver.maroon.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {
	private final LinkedHashMap<K, V> fLinkedHashMap;
	private final Map<K, V> fHashMap;
    private int fSize;
    private final int fMaxSize;	

	public LruCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException();
		}
		fMaxSize = maxSize;
		// The true flag makes iteration follow access order, so get and hit move an entry to the
		// tail and the head is the next to evict.
		fLinkedHashMap = new LinkedHashMap<K, V>(0, 0.75f, true);
		fHashMap = new HashMap<K, V>();
	}

	public final V getSilent(K key) {
		if (key == null) {
			throw new NullPointerException();
		}
		synchronized (this) {
			return fHashMap.get(key);
		}
	}

	public final V get(K key) {
		if (key == null) {
			throw new NullPointerException();
		}
		synchronized (this) {
			return fLinkedHashMap.get(key);
		}
	}

	/**
	 * Marks key as recently used without returning its value.
	 */
	public final void hit(K key) {
		if (key == null) {
			throw new NullPointerException();
		}
		synchronized (this) {
			@SuppressWarnings("unused")
			V mapValue = fLinkedHashMap.get(key);
		}
	}

	public final V put(K key, V value) {
		if (key == null || value == null) {
			throw new NullPointerException();
		}
		V previous;
		synchronized (this) {
			// Size is added before the maps change, so a failing sizeOf leaves the cache
			// untouched; a replaced value's size is subtracted afterwards.
			fSize += safeSizeOf(key, value);
			fHashMap.put(key, value);
			previous = fLinkedHashMap.put(key, value);
			if (previous != null) {
				fSize -= safeSizeOf(key, previous);
			}
		}
		if (previous != null) {
			entryRemoved(key, previous, value);
		}
		trimToSize(fMaxSize);
		return previous;
	}

	/**
	 * Evicts from the head until the total is at most maxSize: with maxSize 2, putting a and b,
	 * getting a, then putting c evicts b. A negative total, or a nonzero total with no entries,
	 * means sizeOf gave inconsistent results and raises IllegalStateException.
	 */
	public void trimToSize(int maxSize) {
		while (true) {
			K key;
			V value;
			synchronized (this) {
				if (fSize < 0 || (fLinkedHashMap.isEmpty() && fSize != 0)) {
					throw new IllegalStateException();
				}
				if (fSize <= maxSize || fLinkedHashMap.isEmpty()) {
					break;
				}
				Iterator<Map.Entry<K, V>> iter = fLinkedHashMap.entrySet().iterator();
				Map.Entry<K, V> toEvict = iter.next();
				key = toEvict.getKey();
				value = toEvict.getValue();
				iter.remove();
				fHashMap.remove(key);
				fSize -= safeSizeOf(key, value);
			}
			entryRemoved(key, value, null);
		}
	}

	public final V remove(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		V previous;
		synchronized (this) {
			previous = fLinkedHashMap.remove(key);
			fHashMap.remove(key);
			if (previous != null) {
				fSize -= safeSizeOf(key, previous);
			}
		}

		if (previous != null) {
			entryRemoved(key, previous, null);
		}

		return previous;
	}

	protected void entryRemoved(K key, V oldValue, V newValue) {
	}

	private int safeSizeOf(K key, V value) {
		int result = sizeOf(key, value);
		if (result < 0) {
			throw new IllegalStateException();
		}
		return result;
	}

	protected synchronized int sizeOf(K key, V value) {
		return 1;
	}

	public final synchronized void evictAll() {
		trimToSize(-1); // -1 will evict 0-sized elements
	}

	public final synchronized int size() {
		return fSize;
	}

	public final synchronized int maxSize() {
		return fMaxSize;
	}
	
	/**
	 * Copy in current least-to-most-recently-used order; later changes to the cache do not reach
	 * it.
	 */
	public final synchronized Map<K,V> snapshot() {
		return new LinkedHashMap<K,V>(fLinkedHashMap);
	}
}
