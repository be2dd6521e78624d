/*
 * Stand-in for the J2V8 API (com.eclipsesource.v8): J2V8 for Android ships natives that load on
 * Android only, so this replacement keeps the members the app calls and hands the JavaScript on to
 * the Rhino engine (org.mozilla:rhino, interpreted mode).
 *
 * V8ResultUndefined: a typed read (getString, getInteger, executeObjectScript, ...) found a value of
 * another type.
 */
package com.eclipsesource.v8;

public class V8ResultUndefined extends RuntimeException {

    public V8ResultUndefined(String message) {
        super(message);
    }
}
