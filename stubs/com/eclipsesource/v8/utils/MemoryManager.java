/*
 * Stand-in for the J2V8 API (com.eclipsesource.v8.utils): J2V8 for Android ships natives that
 * load on Android only, so this replacement keeps the members the app calls and hands the
 * JavaScript on to the Rhino engine (org.mozilla:rhino, interpreted mode).
 *
 * MemoryManager: collects every handle the runtime makes from its creation on; release() releases
 * those still open.
 */
package com.eclipsesource.v8.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Value;

public class MemoryManager {

    private final V8 v8;
    private final Set<V8Value> references = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<V8Value, Boolean>()));
    private boolean released;

    public MemoryManager(V8 v8) {
        this.v8 = v8;
        v8.trackReferences(references);
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        v8.untrackReferences(references);
        for (V8Value handle : new ArrayList<>(references)) {
            handle.release();
        }
        references.clear();
    }
}
