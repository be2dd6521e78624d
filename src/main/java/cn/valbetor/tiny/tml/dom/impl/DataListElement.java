/*
 * Element backing a DataList renderable: it scrolls to an item, keeps template and section
 * children out of the rendered list, and removes named items on the context handler. Its width
 * defaults to 100% when the superclass set no CSS properties.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.ui.DataList;

public class DataListElement extends TmlElement {

    public DataListElement() {
        super();
        if(cssProperties == null){
            cssProperties = new CSSProperties();
            cssProperties.setPropertyValue("width", "100%");
        }
    }
    
    /**
     * Casts renderable to DataList with no null check, so it needs a renderable to exist first.
     */
    public void setItemSelected(int position,boolean animated) {
        ((DataList) renderable).scrollToItem(position,animated);
    }
    
    @Override
    public void appendChild(Node newChild) {
        // templates and sections are kept in the DOM only, not in the UI
        if(newChild instanceof TmlTemplate 
                || newChild instanceof TmlSection){
            super.appendChildWithoutUI(newChild);
        }else{
            super.appendChild(newChild);
        }
    }
    
    /**
     * Only the rendered item is removed, posted to the context handler so the DataList changes on
     * that thread; the DOM child list is left as it is, and nothing happens while no renderable
     * exists.
     */
    @Override
    public void removeChild(final String itemName) {
        if (renderable != null) {
            getContext().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ((DataList) renderable).removeItemByName(itemName);
                }
            });
        }
    }
}
