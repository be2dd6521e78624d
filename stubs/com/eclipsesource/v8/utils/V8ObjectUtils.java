/*
 * Stand-in for the J2V8 API (com.eclipsesource.v8.utils): J2V8 for Android ships natives that
 * load on Android only, so this replacement keeps the members the app calls and hands the
 * JavaScript on to the Rhino engine (org.mozilla:rhino, interpreted mode).
 *
 * V8ObjectUtils: copies between JavaScript objects/arrays and Java maps/lists. Nested objects
 * become Map, nested arrays List, numbers Integer or Double; functions and undefined values are
 * left out of maps and become null in lists.
 */
package com.eclipsesource.v8.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

public class V8ObjectUtils {

    private static final Object SKIP = new Object();

    private V8ObjectUtils() {
    }

    public static Map<String, ? super Object> toMap(V8Object object) {
        if (object == null) {
            return null;
        }
        Map<String, ? super Object> map = new LinkedHashMap<>();
        for (String key : object.getKeys()) {
            Object value = toJava(object.get(key));
            if (value != SKIP) {
                map.put(key, value);
            }
        }
        return map;
    }

    public static List<? super Object> toList(V8Array array) {
        if (array == null) {
            return null;
        }
        List<? super Object> list = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            Object value = toJava(array.get(i));
            list.add(value == SKIP ? null : value);
        }
        return list;
    }

    /** A new JavaScript array holding the list's values (maps and lists copied deeply). */
    public static V8Array toV8Array(V8 v8, List<? extends Object> list) {
        V8Array array = new V8Array(v8);
        for (Object value : list) {
            if (value instanceof V8Value || value == null) {
                array.push((V8Value) value);
            } else if (value instanceof Map || value instanceof List) {
                V8Value child = toV8(v8, value);
                array.push(child);
                child.release();
            } else if (value instanceof Boolean) {
                array.push((boolean) (Boolean) value);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                array.push(((Number) value).intValue());
            } else if (value instanceof Number) {
                array.push(((Number) value).doubleValue());
            } else if (value instanceof CharSequence || value instanceof Character) {
                array.push(value.toString());
            } else {
                array.release();
                throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
            }
        }
        return array;
    }

    /** A new JavaScript object holding the map's entries (maps and lists copied deeply). */
    public static V8Object toV8Object(V8 v8, Map<String, ? extends Object> map) {
        V8Object object = new V8Object(v8);
        for (Map.Entry<String, ? extends Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof V8Value || value == null) {
                object.add(key, (V8Value) value);
            } else if (value instanceof Map || value instanceof List) {
                V8Value child = toV8(v8, value);
                object.add(key, child);
                child.release();
            } else if (value instanceof Boolean) {
                object.add(key, (boolean) (Boolean) value);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                object.add(key, ((Number) value).intValue());
            } else if (value instanceof Number) {
                object.add(key, ((Number) value).doubleValue());
            } else if (value instanceof CharSequence || value instanceof Character) {
                object.add(key, value.toString());
            } else {
                object.release();
                throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
            }
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    private static V8Value toV8(V8 v8, Object value) {
        if (value instanceof Map) {
            return toV8Object(v8, (Map<String, ? extends Object>) value);
        }
        return toV8Array(v8, (List<? extends Object>) value);
    }

    /** A value read from JavaScript as a plain Java value; the handle it came in is released. */
    private static Object toJava(Object value) {
        if (!(value instanceof V8Value)) {
            return value;
        }
        V8Value handle = (V8Value) value;
        if (handle.isUndefined() || handle instanceof V8Function) {
            handle.release();
            return SKIP;
        }
        try {
            if (handle instanceof V8Array) {
                return toList((V8Array) handle);
            }
            return toMap((V8Object) handle);
        } finally {
            handle.release();
        }
    }
}
