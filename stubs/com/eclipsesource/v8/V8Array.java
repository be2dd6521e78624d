/*
 * Stand-in for the J2V8 API (com.eclipsesource.v8): J2V8 for Android ships natives that load on
 * Android only, so this replacement keeps the members the app calls and hands the JavaScript on to
 * the Rhino engine (org.mozilla:rhino, interpreted mode).
 *
 * V8Array: a handle to a JavaScript array.
 */
package com.eclipsesource.v8;

public class V8Array extends V8Object {

    /** What getArray returns for a key that holds undefined. */
    static final V8Array UNDEFINED = new Undefined();

    V8Array() {
    }

    /** Creates a new empty JavaScript array in the runtime. */
    public V8Array(V8 v8) {
        this.v8 = v8;
        v8.checkRuntime();
        bind(v8, v8.run(cx -> cx.newArray(v8.scope, 0)));
    }

    @Override
    protected V8Value createTwin() {
        return new V8Array();
    }

    @Override
    public V8Array twin() {
        return (V8Array) super.twin();
    }

    public int length() {
        checkUsable();
        return v8.run(cx -> V8.length(object));
    }

    public Object get(final int index) {
        checkUsable();
        return v8.toJava(v8.run(cx -> V8.getElement(object, index)));
    }

    public String getString(int index) {
        Object value = get(index);
        if (value instanceof String) {
            return (String) value;
        }
        drop(value);
        throw new V8ResultUndefined("element " + index + " is not a string");
    }

    public double getDouble(int index) {
        Object value = get(index);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        drop(value);
        throw new V8ResultUndefined("element " + index + " is not a number");
    }

    /** An object, array or function handle; V8.getUndefined() for an undefined element. */
    public V8Object getObject(int index) {
        Object value = get(index);
        if (value == null || value instanceof V8Object) {
            return (V8Object) value;
        }
        throw new V8ResultUndefined("element " + index + " is not an object");
    }

    public V8Array getArray(int index) {
        Object value = get(index);
        if (value == null || value instanceof V8Array) {
            return (V8Array) value;
        }
        if (value instanceof V8Value && ((V8Value) value).isUndefined()) {
            return UNDEFINED;
        }
        drop(value);
        throw new V8ResultUndefined("element " + index + " is not an array");
    }

    public V8Array push(int value) {
        return append(value);
    }

    public V8Array push(double value) {
        return append(value);
    }

    public V8Array push(boolean value) {
        return append(value);
    }

    public V8Array push(String value) {
        return append(value);
    }

    /** A null value pushes JavaScript null; V8.getUndefined() pushes undefined. */
    public V8Array push(V8Value value) {
        return append(value);
    }

    private V8Array append(Object value) {
        checkUsable();
        final Object js = v8.toJS(value);
        v8.run(cx -> {
            V8.putElement(object, V8.length(object), js);
            return null;
        });
        return this;
    }

    /** JavaScript undefined where an array was asked for. */
    static class Undefined extends V8Array {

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
         * This gives 0 here, and get gives undefined, contains false and getKeys an empty array.
         * J2V8's undefined array throws UnsupportedOperationException from these.
         */
        @Override
        public int length() {
            return 0;
        }

        @Override
        public Object get(int index) {
            return V8.getUndefined();
        }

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
            return V8.getUndefined();
        }

        @Override
        public String toString() {
            return "undefined";
        }
    }
}
