/*
 * Base for objects exposed to scripts: init adds the instance to its Tiny's list when tiny is set,
 * once per call, and onDestory clears both references; subclasses supply getClassName.
 */
package cn.valbetor.tiny.script;

import cn.valbetor.tiny.Tiny;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

public abstract class ScriptEmbedObject {
    public Tiny tiny;
    public V8 v8;

    public abstract  String getClassName();

    public String init(V8Object worker, String... args){
        if(this.tiny != null)
        {
            this.tiny.scriptEmbedObjects.add(this);
        }

        return null;
    }

    public void onDestory()
    {
        tiny = null;
        v8 = null;
    }
}
