/*
 * Stand-in for the J2V8 API (com.eclipsesource.v8): J2V8 for Android ships natives that load on
 * Android only, so this replacement keeps the members the app calls and hands the JavaScript on to
 * the Rhino engine (org.mozilla:rhino, interpreted mode).
 *
 * V8Object: a handle to a JavaScript object. Values read from it come back as J2V8 gives them:
 * whole numbers as Integer, other numbers as Double, Boolean, String, null, V8.getUndefined(),
 * and V8Object / V8Array / V8Function handles for objects, arrays and functions.
 */
package com.eclipsesource.v8;

import java.lang.reflect.Method;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class V8Object extends V8Value {

    /** An unbound handle (the runtime itself, arrays, functions, twins). */
    V8Object() {
    }

    /** Creates a new empty JavaScript object in the runtime. */
    public V8Object(V8 v8) {
        super(v8);
        v8.checkRuntime();
        bind(v8, v8.run(cx -> cx.newObject(v8.scope)));
    }

    @Override
    protected V8Value createTwin() {
        return new V8Object();
    }

    @Override
    public V8Object twin() {
        return (V8Object) super.twin();
    }

    public V8Object add(String key, int value) {
        return put(key, value);
    }

    public V8Object add(String key, double value) {
        return put(key, value);
    }

    public V8Object add(String key, boolean value) {
        return put(key, value);
    }

    public V8Object add(String key, String value) {
        return put(key, value);
    }

    /** A null value stores JavaScript null; V8.getUndefined() stores undefined. */
    public V8Object add(String key, V8Value value) {
        return put(key, value);
    }

    private V8Object put(final String key, final Object value) {
        checkUsable();
        final Object js = v8.toJS(value);
        v8.run(cx -> {
            V8.putProperty(object, key, js);
            return null;
        });
        return this;
    }

    /** True when the key is found on the object or along its prototype chain. */
    public boolean contains(final String key) {
        checkUsable();
        return v8.run(cx -> V8.hasProperty(object, key));
    }

    /** The object's own enumerable keys. */
    public String[] getKeys() {
        checkUsable();
        return v8.run(cx -> V8.ownKeys(object));
    }

    public Object get(final String key) {
        checkUsable();
        return v8.toJava(raw(key));
    }

    public String getString(String key) {
        Object value = get(key);
        if (value instanceof String) {
            return (String) value;
        }
        drop(value);
        throw new V8ResultUndefined("'" + key + "' is not a string");
    }

    public int getInteger(String key) {
        Object value = get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        drop(value);
        throw new V8ResultUndefined("'" + key + "' is not an integer");
    }

    public double getDouble(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        drop(value);
        throw new V8ResultUndefined("'" + key + "' is not a number");
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        drop(value);
        throw new V8ResultUndefined("'" + key + "' is not a boolean");
    }

    /** An object, array or function handle; V8.getUndefined() when the key holds undefined. */
    public V8Object getObject(String key) {
        Object value = get(key);
        if (value == null || value instanceof V8Object) {
            return (V8Object) value;
        }
        throw new V8ResultUndefined("'" + key + "' is not an object");
    }

    /** An array handle; an undefined V8Array when the key holds undefined. */
    public V8Array getArray(String key) {
        Object value = get(key);
        if (value == null || value instanceof V8Array) {
            return (V8Array) value;
        }
        if (value instanceof V8Value && ((V8Value) value).isUndefined()) {
            return V8Array.UNDEFINED;
        }
        drop(value);
        throw new V8ResultUndefined("'" + key + "' is not an array");
    }

    /** Sets the object's [[Prototype]] (its __proto__). */
    public V8Object setPrototype(V8Object prototype) {
        checkUsable();
        final Object proto = v8.toJS(prototype);
        v8.run(cx -> {
            object.setPrototype(proto instanceof Scriptable ? (Scriptable) proto : null);
            return null;
        });
        return this;
    }

    public V8Object registerJavaMethod(Object target, String methodName, String jsFunctionName, Class<?>[] parameterTypes) {
        return registerJavaMethod(target, methodName, jsFunctionName, parameterTypes, false);
    }

    /**
     * Defines a JavaScript function jsFunctionName on this object that calls the public Java method
     * methodName(parameterTypes) of target. With includeReceiver the JavaScript "this" fills the
     * first parameter and the script's arguments the others.
     */
    public V8Object registerJavaMethod(Object target, String methodName, String jsFunctionName, Class<?>[] parameterTypes,
                                       boolean includeReceiver) {
        final Method method;
        try {
            method = target.getClass().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        try {
            method.setAccessible(true);
        } catch (RuntimeException e) {
            // a public member of a public class needs no access change
        }
        checkUsable();
        v8.run(cx -> {
            V8.putProperty(object, jsFunctionName, new V8.JavaMethod(v8, target, method, jsFunctionName, includeReceiver));
            return null;
        });
        return this;
    }

    /** Calls the function stored under name with this object as "this". */
    public Object executeJSFunction(final String name, Object... parameters) {
        checkUsable();
        final Object[] args = new Object[parameters == null ? 0 : parameters.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = v8.toJS(parameters[i]);
        }
        Object result = v8.run(cx -> {
            Object function = V8.getProperty(object, name);
            if (!(function instanceof Function)) {
                throw new V8ScriptExecutionException(name + " is not a function");
            }
            return ((Function) function).call(cx, v8.scope, object, args);
        });
        return v8.toJava(result);
    }

    Object raw(final String key) {
        return v8.run(cx -> V8.getProperty(object, key));
    }

    static void drop(Object value) {
        if (value instanceof V8Value) {
            ((V8Value) value).release();
        }
    }

    @Override
    public String toString() {
        if (isUndefined()) {
            return "undefined";
        }
        if (isReleased()) {
            return "[Object released]";
        }
        checkUsable();
        return v8.run(cx -> Context.toString(object));
    }

    /** JavaScript undefined as a V8Object: V8.getUndefined(). */
    public static class Undefined extends V8Object {

        Undefined() {
        }

        @Override
        public boolean isUndefined() {
            return true;
        }

        @Override
        public boolean isReleased() {
            return false;
        }

        @Override
        public void release() {
        }

        @Override
        public Undefined twin() {
            return this;
        }

        @Override
        public V8 getRuntime() {
            return null;
        }

        /**
         * This gives false here, and getKeys and get give an empty array and undefined. J2V8's
         * undefined object throws UnsupportedOperationException from these.
         */
        @Override
        public boolean contains(String key) {
            return false;
        }

        @Override
        public String[] getKeys() {
            return new String[0];
        }

        @Override
        public Object get(String key) {
            return this;
        }

        @Override
        public String toString() {
            return "undefined";
        }
    }
}
