/*
 * Hands JSON text to the engine's own global JSON object, so the result is a native script value
 * rather than a Java structure.
 */
package cn.valbetor.tiny.script;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

/**
 * Parses a JSON text into script objects and arrays with the runtime's own JSON parser.
 */
public class JSONParser {

    private final static String TAG = "JSONParser";
    private TinyContext tinyContext;
    private V8 v8;

    public JSONParser(TinyContext tinyContext, V8 v8) {
        this.tinyContext = tinyContext;
        this.v8 = v8;
    }

    public String init(V8Object worker, String... args) {
        return null;
    }

    /**
     * Gives a V8Object or V8Array (or the plain value the text holds); text that is not JSON gives
     * undefined.
     */
    public Object parseFromString(V8Object worker, String json) {
        // The global JSON handle is fetched on each call and released in finally, whether parse
        // returns or throws.
        V8Object parser = v8.getObject("JSON");
        try {
            return parser.executeJSFunction("parse", json);
        } catch (Exception e) {
            TinyLog.w(TAG, "parseFromString " + e.getMessage());
            // A parse error in the engine reaches Java as an exception; it is logged as a warning
            // and script gets undefined instead.
            return V8.getUndefined();
        } finally {
            parser.release();
        }
    }
}
