// Stands in for microlog4android's Logger (com.google.code.microlog4android, not served): writes
// through android.util.Log under the logger's name.
package com.google.code.microlog4android;

import android.util.Log;

public final class Logger {
    private final String name;

    Logger(String name) {
        this.name = name;
    }

    public void debug(String message) {
        Log.d(name, String.valueOf(message));
    }

    public void error(Throwable t) {
        Log.e(name, String.valueOf(t), t);
    }
}
