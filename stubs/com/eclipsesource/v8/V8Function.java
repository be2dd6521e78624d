/*
 * Stand-in for the J2V8 API (com.eclipsesource.v8): J2V8 for Android ships natives that load on
 * Android only, so this replacement keeps the members the app calls and hands the JavaScript on to
 * the Rhino engine (org.mozilla:rhino, interpreted mode).
 *
 * V8Function: a handle to a JavaScript function.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class V8Function extends V8Object {

    V8Function() {
    }

    @Override
    protected V8Value createTwin() {
        return new V8Function();
    }

    @Override
    public V8Function twin() {
        return (V8Function) super.twin();
    }

    /**
     * Calls the function with receiver as "this" (the global object when receiver is null or
     * undefined) and the elements of parameters as arguments (none when parameters is null).
     * Returns the result as V8Object.get would; a script error throws V8ScriptExecutionException.
     */
    public Object call(V8Object receiver, V8Array parameters) {
        checkUsable();
        final Object self = receiver == null || receiver.isUndefined() ? v8.scope : v8.toJS(receiver);
        final Object[] args;
        if (parameters == null) {
            args = new Object[0];
        } else {
            parameters.checkUsable();
            if (parameters.v8 != v8) {
                throw new Error("Invalid target runtime");
            }
            args = v8.run(cx -> V8.elements(parameters.object));
        }
        Object result = v8.run(cx -> ((Function) object).call(cx, v8.scope, (Scriptable) self, args));
        return v8.toJava(result);
    }
}
