/*
 * Keeps the last event name that script passed to initEvent in a Java field, next to the same
 * value written as "type" on the object that script supplied.
 */
package cn.valbetor.tiny.script;

import cn.valbetor.tiny.TinyContext;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

/**
 * Script event object. initEvent names the event on the script's instance (its "type") and keeps
 * the name for getEventName, which element dispatch reads to find the listeners.
 */
public class Event extends V8Object {

    private TinyContext tinyContext;
    private String eventName;

    public Event(TinyContext tinyContext, V8 v8) {
        super(v8);
        this.tinyContext = tinyContext;
    }

    public void init(V8Object opts, String... excliude) {

    }

    public void initEvent(V8Object event, String type) {
        // Null until initEvent runs; a later call replaces the name.
        eventName = type;
        event.add("type", type);
    }

    public String getEventName() {
        return eventName;
    }
}
