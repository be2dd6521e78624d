/*
 * Stand-in for the J2V8 API (com.eclipsesource.v8): J2V8 for Android ships natives that load on
 * Android only, so this replacement keeps the members the app calls and hands the JavaScript on to
 * the Rhino engine (org.mozilla:rhino, interpreted mode).
 *
 * V8Value: a Java handle to one JavaScript value of a runtime. Several handles can point at the
 * same value (twin); releasing a handle leaves the JavaScript value alone.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;

public abstract class V8Value {

    protected V8 v8;
    /** The JavaScript object this handle points at; null for undefined and unbound handles. */
    Scriptable object;
    boolean released;

    /** A handle that points at nothing yet (subclasses, twins). */
    protected V8Value() {
    }

    protected V8Value(V8 v8) {
        this.v8 = v8;
    }

    /** Points this handle at a JavaScript object of the runtime and lets the runtime count it. */
    void bind(V8 runtime, Scriptable target) {
        this.v8 = runtime;
        this.object = target;
        runtime.track(this);
    }

    /** A new unbound handle of the same kind, which twin() points at the same value. */
    protected abstract V8Value createTwin();

    public V8 getRuntime() {
        return v8;
    }

    public boolean isUndefined() {
        return false;
    }

    public boolean isReleased() {
        return released || (v8 != null && v8.released);
    }

    public void release() {
        if (released) {
            return;
        }
        if (v8 == null || v8.released) {
            released = true;
            return;
        }
        v8.checkThread();
        released = true;
        v8.untrack(this);
    }

    public V8Value twin() {
        if (isUndefined()) {
            return this;
        }
        if (v8 == null) {
            return createTwin();
        }
        checkUsable();
        V8Value twin = createTwin();
        if (twin != null && twin != this) {
            twin.bind(v8, object);
        }
        return twin;
    }

    /** Throws when the handle can no longer reach its value; checks the calling thread. */
    void checkUsable() {
        if (isUndefined()) {
            throw new UnsupportedOperationException("The value is undefined");
        }
        if (isReleased()) {
            throw new IllegalStateException("Object released");
        }
        if (v8 == null || object == null) {
            throw new Error("Invalid target runtime");
        }
        v8.checkThread();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof V8Value)) {
            return false;
        }
        V8Value value = (V8Value) other;
        if (isUndefined() || value.isUndefined()) {
            return isUndefined() && value.isUndefined();
        }
        return object != null && object == value.object;
    }

    @Override
    public int hashCode() {
        return object == null ? 0 : System.identityHashCode(object);
    }
}
