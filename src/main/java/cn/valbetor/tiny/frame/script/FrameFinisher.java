/*
 * Runnable that, when run, finishes the Activity held by the given Frame's context.
 */
package cn.valbetor.tiny.frame.script;

import android.app.Activity;

class FrameFinisher implements Runnable {
    final Frame tinyPageObject;
    
    FrameFinisher(Frame tinyPageObject) {
        this.tinyPageObject = tinyPageObject;
    }
    
    @Override
    public void run() {
        ((Activity)tinyPageObject.tinyFrameContext.context).finish();
    }

}
