/*
 * Bridges shake detection to script callbacks. start stores the begin and end functions, starts
 * the detector and registers this object as its listener. Start and end events then call the
 * matching function through the document's script executor with a fresh one-element argument
 * array. If the detector cannot start, its message is kept and passed to end, while begin always
 * receives an empty string. stop detaches the listener and stops detection.
 */
package cn.valbetor.tiny.script;

import cn.valbetor.tiny.ShakeDetector;
import cn.valbetor.tiny.ShakeDetector.ShakeListener;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

public class Shake implements ShakeListener {

    private V8Function begin;
    private V8Function end;
    /**
     * Null after a successful start; otherwise the UnsupportedOperationException message.
     */
    private String errorMsg;
    private TmlDocument documen;
    V8Array v8array;
    private final  ShakeDetector shake;

    public Shake(TinyContext tinyContext, TmlDocument documen, V8 v8) {
        this.documen = documen;
        // The argument array is replaced before each event, so arguments do not build up
        // across shakes.
        v8array = new V8Array(v8);
        shake = new ShakeDetector(tinyContext.context.getApplicationContext());
    }

    public String init(V8Object worker, String... args) {
        begin = null;
        end = null;
        return null;

    }

    @Override
    public void onShake() {

    }

    @Override
    public void onShakeEnd() {
        // Events that arrive after the argument array's runtime has been released are ignored.
        if(v8array == null || v8array.isReleased()) return;
        resetArgs();

        if(errorMsg != null) v8array.push(errorMsg);
        else v8array.push("");

        if(end == null) return;

        // With the document's runtime gone or released the event is dropped instead of calling
        // into it.
        if(documen.getV8() == null || documen.getV8().isReleased()) return;

        this.documen.getScriptExecutor().call(end, v8array);
    }

    @Override
    public void onShakeStart() {
        if(v8array == null || v8array.isReleased()) return;
        resetArgs();

        v8array.push("");

        if(begin == null) return;

        if(documen.getV8() == null || documen.getV8().isReleased()) return;

        this.documen.getScriptExecutor().call(begin, v8array);


    }

    public void start(V8Object worker) {

        V8Object params = worker.twin();
        // A key missing from the options leaves the previously stored callback in place.
        if (params.contains("begin")) begin = (V8Function)params.get("begin");
        if (params.contains("end")) end = (V8Function)params.get("end");

        errorMsg = null;
        try
        {
            shake.start();
        }
        catch (UnsupportedOperationException e)
        {
            errorMsg = e.getMessage();
        }

        shake.setListener(this);

        params.release();
    }

    public void stop(V8Object worker) {
        shake.setListener(null);
        shake.stop();
    }

    /**
     * The new array is created in the same runtime as the one it replaces.
     */
    private void resetArgs() {
        V8 runtime = v8array.getRuntime();
        v8array.release();
        v8array = new V8Array(runtime);
    }
}
