/*
 * Wraps a LinkedHashMap in access order whose removeEldestEntry drops the oldest entry after each
 * put that exceeds capacity. The methods are synchronized because even get reorders the map.
 */
package com.arcsoft.snsalbum.creator.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most capacity entries and drops the least recently used one beyond that.
 */
public class LruCache<K, V> {

    private final LinkedHashMap<K, V> mMap;

    public LruCache(final int capacity) {
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Example with capacity 2: put a, put b, get a, put c drops b.
                return size() > capacity;
            }
        };
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized void put(K key, V value) {
        mMap.put(key, value);
    }

    public synchronized void clear() {
        mMap.clear();
    }
}
