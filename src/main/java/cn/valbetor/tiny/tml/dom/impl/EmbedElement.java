/*
 * Keeps embed parameters in a map and mirrors each one onto the Embed renderable whenever one
 * exists; values set while there is no renderable are kept only in the map. Parameters arrive
 * either from param child nodes or one at a time from callers, and releasing destroys the
 * renderable's embed.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.ui.embed.Embed;

import java.util.HashMap;

public class EmbedElement extends TmlElement {
    private HashMap params = new HashMap();

    public void attachEmbed() {
        for (final Node item : getChildNodes()) {
            if (item.getNodeName().equals("param")) {
                // A later param child with the same name overwrites the earlier map entry and is
                // sent to the embed again.
                params.put(item.getAttribute("name"), item.getAttribute("value"));

                if (getRenderable() != null) {
                    ((Embed) getRenderable()).setParam(item.getAttribute("name"), item.getAttribute("value"));
                }
            }
        }
    }

    public void setEmbedParam(String key, Object value) {
        params.put(key, value);
        if (getRenderable() != null) {
            // Strings go through the setParam(String, String) overload; any other value goes
            // through the Object overload.
            if (value instanceof String)
                ((Embed) getRenderable()).setParam(key, value.toString());
            else
                ((Embed) getRenderable()).setParam(key, value);
        }
    }

    public void releaseEmbed() {
        if (getRenderable() != null) {
            ((Embed) getRenderable()).destroy();
        }
    }

}
