/*
 * Wraps YolandaItemTouchHelper with a DefaultItemTouchHelpCallback built from the given listener
 * and exposes its drag and swipe switches.
 */
package com.example.hellotiny.tedraglist.itemtouch;

import androidx.recyclerview.widget.YolandaItemTouchHelper;

public class DefaultItemTouchHelper extends YolandaItemTouchHelper {
    private DefaultItemTouchHelpCallback itemTouchHelpCallback ;
    public DefaultItemTouchHelper(DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener){
        super(new DefaultItemTouchHelpCallback(onItemTouchCallbackListener));
        // The cast assumes getCallback returns the callback handed to super; both setters forward
        // through this reference.
        itemTouchHelpCallback = (DefaultItemTouchHelpCallback) this.getCallback();
    }

    public void setDragEnable(boolean canDrag){
        itemTouchHelpCallback.setDragEnable(canDrag);
    }
    public void setSwipeEnable(boolean canSwipe){
        itemTouchHelpCallback.setSwipeEnable(canSwipe);
    }
}
