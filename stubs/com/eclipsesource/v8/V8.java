/*
 * Stand-in for the J2V8 API (com.eclipsesource.v8): J2V8 for Android ships natives that load on
 * Android only, so this replacement keeps the members the app calls and hands the JavaScript on to
 * the Rhino engine (org.mozilla:rhino, interpreted mode).
 *
 * V8: one JavaScript runtime = one Rhino Context and one global scope. As a V8Object it stands for
 * the global object. The thread that creates a runtime holds its V8Locker; any other thread must
 * acquire it (after the holder released it) before it touches the runtime or its handles.
 */
package com.eclipsesource.v8;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Symbol;
import org.mozilla.javascript.WrappedException;

public class V8 extends V8Object {

    private static final V8Object UNDEFINED = new V8Object.Undefined();
    private static final Engine ENGINE = new Engine();
    private static final Object JS_UNDEFINED = org.mozilla.javascript.Undefined.instance;

    private final V8Locker locker;
    private final Context cx;
    ScriptableObject scope;
    private final Map<String, Object> data = new HashMap<>();
    private final List<Set<V8Value>> referenceSets = new CopyOnWriteArrayList<>();

    private V8() {
        this.v8 = this;
        locker = new V8Locker();
        cx = ENGINE.newContext();
        scope = run(c -> c.initSafeStandardObjects());
        object = scope;
    }

    /** A new runtime; the calling thread holds its locker. */
    public static V8 createV8Runtime() {
        return new V8();
    }

    /** JavaScript undefined; the same object every time, so it can be compared with ==. */
    public static V8Object getUndefined() {
        return UNDEFINED;
    }

    public V8Locker getLocker() {
        return locker;
    }

    /** Runs the script; returns its value as V8Object.get would. */
    public Object executeScript(final String script) {
        return toJava(evaluate(script));
    }

    public V8Object executeObjectScript(String script) {
        Object result = executeScript(script);
        if (result == null || result instanceof V8Object) {
            return (V8Object) result;
        }
        throw new V8ResultUndefined("The script's value is not an object");
    }

    public String executeStringScript(String script) {
        Object result = executeScript(script);
        if (result instanceof String) {
            return (String) result;
        }
        drop(result);
        throw new V8ResultUndefined("The script's value is not a string");
    }

    public void executeVoidScript(String script) {
        evaluate(script);
    }

    private Object evaluate(final String script) {
        return run(c -> c.evaluateString(scope, script, "script", 1, null));
    }

    public void setData(String key, Object value) {
        synchronized (data) {
            data.put(key, value);
        }
    }

    public Object getData(String key) {
        synchronized (data) {
            return data.get(key);
        }
    }

    @Override
    public void release() {
        release(true);
    }

    /** Ends the runtime: every handle of it counts as released afterwards. */
    public void release(boolean reportMemoryLeaks) {
        // reportMemoryLeaks is ignored here. J2V8 throws IllegalStateException at release when
        // handles of the runtime are still unreleased, and this stub never does.
        if (released) {
            return;
        }
        checkThread();
        released = true;
        locker.release();
        referenceSets.clear();
        scope = null;
        object = null;
    }

    /** For utils.MemoryManager: from now on every handle made in this runtime is added to the set. */
    public void trackReferences(Set<V8Value> references) {
        referenceSets.add(references);
    }

    /** For utils.MemoryManager: ends trackReferences for the set. */
    public void untrackReferences(Set<V8Value> references) {
        referenceSets.remove(references);
    }

    void track(V8Value handle) {
        for (Set<V8Value> references : referenceSets) {
            references.add(handle);
        }
    }

    void untrack(V8Value handle) {
        for (Set<V8Value> references : referenceSets) {
            references.remove(handle);
        }
    }

    void checkThread() {
        locker.checkThread();
    }

    void checkRuntime() {
        if (released) {
            throw new IllegalStateException("Runtime released");
        }
        checkThread();
    }

    /** Runs the action inside this runtime's Rhino Context (or the one the thread is already in). */
    <T> T run(ContextAction<T> action) {
        checkRuntime();
        Context c = ENGINE.enterContext(cx);
        try {
            return action.run(c);
        } catch (RhinoException e) {
            throw scriptError(e);
        } finally {
            Context.exit();
        }
    }

    private static V8ScriptExecutionException scriptError(RhinoException e) {
        String where = e.sourceName() == null ? "" : e.sourceName() + ":" + e.lineNumber() + ": ";
        if (e instanceof WrappedException) {
            Throwable cause = ((WrappedException) e).getWrappedException();
            return new V8ScriptExecutionException(where + cause, cause);
        }
        return new V8ScriptExecutionException(where + e.details(), e);
    }

    /** A JavaScript value as J2V8 hands it to Java. */
    Object toJava(Object value) {
        if (value == null) {
            return null;
        }
        if (org.mozilla.javascript.Undefined.isUndefined(value)) {
            return UNDEFINED;
        }
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof CharSequence || value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Scriptable) {
            Scriptable target = (Scriptable) value;
            V8Object handle;
            if (target instanceof NativeArray) {
                handle = new V8Array();
            } else if ("function".equals(ScriptRuntime.typeof(target))) {
                handle = new V8Function();
            } else {
                handle = new V8Object();
            }
            handle.bind(this, target);
            return handle;
        }
        return value;
    }

    private static Object number(Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return number.intValue();
        }
        double d = number.doubleValue();
        if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE
                && !(d == 0 && Double.doubleToRawLongBits(d) != 0)) {
            return (int) d;
        }
        return d;
    }

    /** A Java value as JavaScript sees it; handles must belong to this runtime. */
    Object toJS(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof V8Value) {
            V8Value handle = (V8Value) value;
            if (handle.isUndefined()) {
                return JS_UNDEFINED;
            }
            if (handle.isReleased()) {
                throw new IllegalStateException("Object released");
            }
            if (handle.v8 != this || handle.object == null) {
                throw new Error("Invalid target runtime");
            }
            return handle.object;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof CharSequence || value instanceof Character) {
            return value.toString();
        }
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    private static boolean isIndex(String key) {
        int n = key.length();
        if (n == 0 || n > 9 || (n > 1 && key.charAt(0) == '0')) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (key.charAt(i) < '0' || key.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    static Object getProperty(Scriptable target, String key) {
        Object value = isIndex(key) ? ScriptableObject.getProperty(target, Integer.parseInt(key))
                : ScriptableObject.getProperty(target, key);
        return value == Scriptable.NOT_FOUND ? JS_UNDEFINED : value;
    }

    static boolean hasProperty(Scriptable target, String key) {
        return isIndex(key) ? ScriptableObject.hasProperty(target, Integer.parseInt(key))
                : ScriptableObject.hasProperty(target, key);
    }

    static void putProperty(Scriptable target, String key, Object value) {
        if (isIndex(key)) {
            ScriptableObject.putProperty(target, Integer.parseInt(key), value);
        } else {
            ScriptableObject.putProperty(target, key, value);
        }
    }

    static String[] ownKeys(Scriptable target) {
        List<String> keys = new ArrayList<>();
        for (Object id : target.getIds()) {
            if (!(id instanceof Symbol)) {
                keys.add(id.toString());
            }
        }
        return keys.toArray(new String[0]);
    }

    static int length(Scriptable target) {
        if (target instanceof NativeArray) {
            return (int) ((NativeArray) target).getLength();
        }
        return ScriptRuntime.toInt32(getProperty(target, "length"));
    }

    static Object getElement(Scriptable target, int index) {
        Object value = ScriptableObject.getProperty(target, index);
        return value == Scriptable.NOT_FOUND ? JS_UNDEFINED : value;
    }

    static void putElement(Scriptable target, int index, Object value) {
        ScriptableObject.putProperty(target, index, value);
    }

    static Object[] elements(Scriptable target) {
        Object[] values = new Object[length(target)];
        for (int i = 0; i < values.length; i++) {
            values[i] = getElement(target, i);
        }
        return values;
    }

    /**
     * The Java arguments for a registered method: the JavaScript "this" first when includeReceiver
     * is set, then the script's arguments. A missing V8Object/V8Array argument is undefined, a
     * missing varargs part is empty, any other missing or ill-typed argument fails with
     * "argument type mismatch". Every handle made here is added to handles.
     */
    private Object[] javaArguments(Method method, Scriptable self, Object[] args, boolean includeReceiver,
                                   List<V8Value> handles) {
        Class<?>[] types = method.getParameterTypes();
        Object[] result = new Object[types.length];
        int p = 0;
        if (includeReceiver) {
            if (types.length == 0) {
                throw new IllegalArgumentException("wrong number of arguments");
            }
            result[p++] = keep(toJava(self), handles);
        }
        int fixed = method.isVarArgs() ? Math.max(p, types.length - 1) : types.length;
        int a = 0;
        for (; p < fixed; p++, a++) {
            if (a < args.length) {
                result[p] = keep(toJava(args[a]), handles);
            } else if (types[p] == V8Object.class || types[p] == V8Value.class) {
                result[p] = UNDEFINED;
            } else if (types[p] == V8Array.class) {
                result[p] = V8Array.UNDEFINED;
            } else {
                throw new IllegalArgumentException("argument type mismatch");
            }
        }
        if (method.isVarArgs() && p < types.length) {
            int count = Math.max(0, args.length - a);
            Object rest = Array.newInstance(types[p].getComponentType(), count);
            for (int i = 0; i < count; i++) {
                try {
                    Array.set(rest, i, keep(toJava(args[a + i]), handles));
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException("argument type mismatch");
                }
            }
            result[p] = rest;
        }
        return result;
    }

    private static Object keep(Object value, List<V8Value> handles) {
        if (value instanceof V8Value) {
            handles.add((V8Value) value);
        }
        return value;
    }

    /** A JavaScript function that calls a Java method (registerJavaMethod). */
    static final class JavaMethod extends BaseFunction {

        private final V8 runtime;
        private final Object target;
        private final Method method;
        private final String name;
        private final boolean includeReceiver;

        JavaMethod(V8 runtime, Object target, Method method, String name, boolean includeReceiver) {
            super(runtime.scope, ScriptableObject.getFunctionPrototype(runtime.scope));
            this.runtime = runtime;
            this.target = target;
            this.method = method;
            this.name = name;
            this.includeReceiver = includeReceiver;
            // like any script function it has a prototype object, which "new" gives its instances
            setupDefaultPrototype();
        }

        @Override
        public String getFunctionName() {
            return name;
        }

        /** The argument handles are released once the method returns, as J2V8 does. */
        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            List<V8Value> handles = new ArrayList<>();
            try {
                Object[] javaArgs = runtime.javaArguments(method, thisObj, args, includeReceiver, handles);
                Object result = method.invoke(target, javaArgs);
                return method.getReturnType() == void.class ? JS_UNDEFINED : runtime.toJS(result);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new WrappedException(cause);
            } catch (RhinoException e) {
                throw e;
            } catch (Exception e) {
                throw new WrappedException(e);
            } finally {
                for (V8Value handle : handles) {
                    handle.release();
                }
            }
        }
    }

    /** Rhino contexts for runtimes: interpreted mode (optimization level -1), ES6 language level. */
    private static final class Engine extends ContextFactory {

        @Override
        protected Context makeContext() {
            Context c = super.makeContext();
            c.setOptimizationLevel(-1);
            c.setLanguageVersion(Context.VERSION_ES6);
            return c;
        }

        Context newContext() {
            return makeContext();
        }
    }
}
