/*
 * An ItemTouchHelper callback whose drag and swipe stay off until setDragEnable or setSwipeEnable
 * turns them on. Both flags feed the long-press and swipe switches and the movement flags; moves
 * and swipes reach the listener as adapter positions, and the listener changes the data.
 */
package com.example.hellotiny.tedraglist.itemtouch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item touch callback whose drag and swipe can be switched on and off; moves and swipes are handed
 * to the listener, which changes the data.
 */
public class DefaultItemTouchHelpCallback extends ItemTouchHelper.Callback {
    /**
     * May be null: moves then report false and swipes are dropped.
     */
    private OnItemTouchCallbackListener onItemTouchCallbackListener;
    /**
     * Read on every query rather than cached, so a change applies to the next gesture.
     */
    private boolean isCanDrag = false;
    private boolean isCanSwipe = false;

    public DefaultItemTouchHelpCallback(OnItemTouchCallbackListener onItemTouchCallbackListener) {
        this.onItemTouchCallbackListener = onItemTouchCallbackListener;
    }

    public void setDragEnable(boolean canDrag) {
        isCanDrag = canDrag;
    }

    public void setSwipeEnable(boolean canSwipe) {
        isCanSwipe = canSwipe;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isCanDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isCanSwipe;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The list is a vertical LinearLayoutManager: rows are dragged up and down, swiped sideways.
        int dragFlags = isCanDrag ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        int swipeFlags = isCanSwipe ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        // With both flags off this is makeMovementFlags(0, 0), and no row can be moved or swiped.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        if (onItemTouchCallbackListener != null) {
            // getAdapterPosition gives NO_POSITION (-1) while a pending adapter update hides the
            // row, so the listener must accept -1; returning true tells the helper the item moved.
            return onItemTouchCallbackListener.onMove(srcHolder.getAdapterPosition(), targetHolder.getAdapterPosition());
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (onItemTouchCallbackListener != null) {
            // The helper has already animated the row off screen; what happens to the data is up
            // to the listener.
            onItemTouchCallbackListener.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    public interface OnItemTouchCallbackListener {
        /** An item was swiped away at this adapter position. */
        void onSwiped(int adapterPosition);

        /** An item is dragged from srcPosition onto targetPosition; true when the data was moved. */
        boolean onMove(int srcPosition, int targetPosition);
    }
}
