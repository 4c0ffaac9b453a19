package kd.epm.eb.common.cache.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the EPM library's object cache: one shared instance for each equal value, so that
 * many rows can hold the same member numbers and amounts.
 */
public class ObjectCache {
    private static final ObjectCache cache = new ObjectCache();

    private final Map<Object, Object> values = new ConcurrentHashMap<>();

    public static ObjectCache get() {
        return cache;
    }

    /**
     * The first value seen equal to this one; null stays null.
     */
    public Object valueOf(Object value) {
        return value == null ? null : values.computeIfAbsent(value, v -> v);
    }
}
