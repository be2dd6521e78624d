/*
 * Stand-in for the J2V8 API (com.eclipsesource.v8): J2V8 for Android ships natives that load on
 * Android only, so this replacement keeps the members the app calls and hands the JavaScript on to
 * the Rhino engine (org.mozilla:rhino, interpreted mode).
 *
 * V8Locker: names the one thread that may use a runtime. The creating thread holds it; after it
 * releases the locker another thread can acquire it. Use from any other thread fails with an Error.
 */
package com.eclipsesource.v8;

public class V8Locker {

    private volatile Thread thread;

    V8Locker() {
        acquire();
    }

    public synchronized void acquire() {
        Thread current = Thread.currentThread();
        if (thread != null && thread != current) {
            throw new Error("Invalid V8 thread access: the locker is held by thread " + thread.getName());
        }
        thread = current;
    }

    public synchronized void release() {
        if (thread == null) {
            return;
        }
        checkThread();
        thread = null;
    }

    void checkThread() {
        Thread holder = thread;
        if (holder != Thread.currentThread()) {
            throw new Error("Invalid V8 thread access: current thread is " + Thread.currentThread().getName()
                    + " while the locker has " + (holder == null ? "no thread" : "thread " + holder.getName()));
        }
    }
}
