// Stands in for Flutter's MethodCall (io.flutter, not served): a method name and its arguments.
package io.flutter.plugin.common;

import java.util.Map;

import org.json.JSONObject;

/**
 * Flutter's MethodCall also offers arguments() and hasArgument(key). This stub has only the two
 * fields and argument(key).
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        if (method == null) throw new IllegalArgumentException("method is null");
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key when the arguments are a map (or JSON object), otherwise null. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) return (T) ((Map<?, ?>) arguments).get(key);
        if (arguments instanceof JSONObject) return (T) ((JSONObject) arguments).opt(key);
        if (arguments == null) return null;
        throw new ClassCastException("arguments are not a map: " + arguments.getClass().getName());
    }
}
