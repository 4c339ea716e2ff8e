/* Stand-in for the Firebase client, see Firebase.java: the value read at one location. */
package com.firebase.client;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * Only maps, lists, strings, longs and doubles are built here; the real client also fills
     * plain Java classes from the data, while this cast rejects them.
     */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(convert(value, valueType));
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        Type type = ((ParameterizedType) typeIndicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (T) convert(value, type);
    }

    /** JSON objects become maps, arrays lists; scalars take the type asked for. */
    private static Object convert(Object json, Type type) {
        if (json == null || json == JSONObject.NULL) return null;
        Type[] arguments = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        Type valueType = arguments != null ? arguments[arguments.length - 1] : Object.class;
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(((JSONObject) json).opt(key), valueType));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(convert(((JSONArray) json).opt(i), valueType));
            return list;
        }
        if (type == String.class) return String.valueOf(json);
        if (type == Long.class) return ((Number) json).longValue();
        if (type == Double.class) return ((Number) json).doubleValue();
        return json;
    }
}
