/*
 * Input-field element that passes attribute changes through to its Input renderable. Most updates
 * are posted to the context handler, and each checks renderable when it runs, so one set before
 * rendering is skipped, not queued; tip and canExecuteTextChange are applied at once. setSelection
 * also posts to the handler.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.ui.Input;

/**
 * 输入框元素
 */
public class InputElement extends TmlElement {
    

    public InputElement() {
        super();
    }

    public void requestFocus() {
        if(getRenderable() != null){
            ((Input)getRenderable()).closeKeyboard();
        }
    }
    
    /**
     * start and end are final so the posted Runnable can capture them.
     */
    public void setSelection(final int start, final int end) {
        ((TmlDocument) ownerDocument).getContext().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (renderable != null) {
                    ((Input) renderable).setSelectionRange(start, end);
                }
            }
        });
    }
    
    public void insertText(String text){
        if(renderable != null){
            ((Input)renderable).setClearButtonMode(text);
        }
    }

    @Override
    public void setAttribute(String name, final String value) {
        super.setAttribute(name, value);
        // value, maxlength, type and disable are matched without regard to case, while tip and
        // canExecuteTextChange must match exactly.
        if (name.toLowerCase().equals("value")) { // 引文是值的话 就更新RenderObject
            ((TmlDocument) ownerDocument).getContext().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (renderable != null) {
                        ((Input) renderable).setText(value);
                    }
                }
            });
        }
        // Integer.valueOf runs on the handler, so a non-numeric value throws NumberFormatException
        // there.
        if (name.toLowerCase().equals("maxlength")) { // 是最大长度就更新最大长度
            ((TmlDocument) ownerDocument).getContext().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (renderable != null) {
                        ((Input) renderable).setMaxLength(Integer.valueOf(value));
                    }
                }
            });
        }
        if (name.toLowerCase().equals("type")) {
            ((TmlDocument) ownerDocument).getContext().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (renderable != null) {
                        ((Input) renderable).setType(value.toLowerCase());
                    }
                }
            });
        }
        // Editing is enabled only when the value is exactly "false"; any other value, such as
        // "true", disables it.
        if (name.toLowerCase().equals("disable")) {
            ((TmlDocument) ownerDocument).getContext().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (renderable != null) {
                    	
                        ((Input) renderable).setEditEnabled(value.equals("false"));
                        TinyLog.i("zp", ""+(!Boolean.getBoolean(value)));
                    }
                }
            });
        }
        // Applied directly, not posted, and only when a renderable already exists.
        if("tip".equals(name)){
            if(renderable != null){
                ((Input)renderable).setTip(value);
            }
        }
        
        // Only the exact string "true" turns this on; null or anything else turns it off.
        if ("canExecuteTextChange".equals(name)) {
            if(renderable != null){
                ((Input)renderable).setCanExecuteTextChange(value != null && value.equals("true"));
            }
        }
    }
    
}
