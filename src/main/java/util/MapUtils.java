package util;

import tuple.KeyValue;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    // Keeps the order of the pairs; a later pair with the same key wins.
    public static Map mapOf(KeyValue[] pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (KeyValue pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }

    // A new map with the entries of both; those of second replace those of first.
    public static Map plus(Map first, Map second) {
        Map<Object, Object> map = new LinkedHashMap<>(first);
        map.putAll(second);
        return map;
    }
}
