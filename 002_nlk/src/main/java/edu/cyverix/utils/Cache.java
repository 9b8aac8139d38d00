package edu.cyverix.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most <code>size</code> objects by key; the least recently
 * used one goes first.
 */
public class Cache {

    public Cache(final int maxSize) {
        _map = new LinkedHashMap(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized Object getObject(Object key) {
        return _map.get(key);
    }

    public synchronized void addObject(Object key, Object value) {
        _map.put(key, value);
    }

    public synchronized Object removeObject(Object key) {
        return _map.remove(key);
    }

    private LinkedHashMap _map;
}
