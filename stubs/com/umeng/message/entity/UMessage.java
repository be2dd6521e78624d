// Stands in for Umeng push's message (com.umeng.message, not served): the fields of a push message
// that the app reads. A test (playing the push service) fills them and hands the message to PushAgent.
package com.umeng.message.entity;

/**
 * Only these four fields; Umeng's UMessage has many more, such as msg_id, ticker and extra.
 */
public class UMessage {
    public String title;
    public String text;
    /** The payload of a custom (pass-through) message or action. */
    public String custom;
    /** Which notification layout the message asks for; 0 is the default one. */
    public int builder_id;

    @Override
    public String toString() {
        return "UMessage{title=" + title + ", text=" + text + ", custom=" + custom + ", builder_id=" + builder_id + "}";
    }
}
