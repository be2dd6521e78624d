/*
 * Single-method callback that receives a map described as a JSONObject.
 */
package cn.valbetor.tiny.ui.widget.impl.map;

import org.json.JSONObject;

public interface MapReadyCallback{
    void onReady(JSONObject map);
}
