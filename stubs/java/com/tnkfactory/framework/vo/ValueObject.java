// Stand-in for Tnk's key/value record (com.tnkfactory.framework.vo.ValueObject).
package com.tnkfactory.framework.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps key/value pairs in a map; getters convert stored values, giving null or 0 when absent.
 */
public class ValueObject {
    private final Map<String, Object> values = new HashMap<>();

    public ValueObject put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? null : v.toString();
    }

    public long getLong(String key) {
        Object v = values.get(key);
        return v == null ? 0 : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }
}
