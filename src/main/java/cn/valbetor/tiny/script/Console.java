/*
 * Script log calls that stringify any argument, null as "null", and hand it to TinyLog under the
 * tag "Console".
 */
package cn.valbetor.tiny.script;

import cn.valbetor.tiny.log.TinyLog;

public class Console {

    public void log(Object obj) {
        TinyLog.d("Console", obj + "");
    }

    public void logToSD(Object obj) {
        TinyLog.logToSD("Console", obj + "");
    }

    public void print(Object obj) {
        TinyLog.ii("Console", obj + "");
    }
}
