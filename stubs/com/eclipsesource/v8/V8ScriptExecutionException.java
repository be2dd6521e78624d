/*
 * Stand-in for the J2V8 API (com.eclipsesource.v8): J2V8 for Android ships natives that load on
 * Android only, so this replacement keeps the members the app calls and hands the JavaScript on to
 * the Rhino engine (org.mozilla:rhino, interpreted mode).
 *
 * V8ScriptExecutionException: a script failed (syntax error, uncaught throw, or an exception of a
 * Java method the script called, which is then the cause). The message names place and error.
 */
package com.eclipsesource.v8;

public class V8ScriptExecutionException extends RuntimeException {

    public V8ScriptExecutionException(String message) {
        super(message);
    }

    public V8ScriptExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
