/*
 * Draws a divider below each RecyclerView item except the last, using a drawable loaded from a
 * resource id. getItemOffsets reserves the drawable's intrinsic height under every item.
 * onDrawOver paints the drawable into that gap across the list's padded width.
 */
package com.example.hellotiny.tedraglist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yolanda.nohttp.tools.ResourcesCompat;

/**
 * 分割线
 */

public class ListViewDecoration extends RecyclerView.ItemDecoration{

    private Drawable mDrawable;

     public ListViewDecoration(Context con,int id){
        mDrawable= ResourcesCompat.getDrawable(id);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list's inner width: with a width of 400 and 16 px padding on each
        // side, it runs from 16 to 384.
        int left=parent.getPaddingLeft();
        int right=parent.getWidth()-parent.getPaddingRight();

        int childSize=parent.getChildCount();
        //最后一个item下面没分割线
        for(int i=0;i<childSize-1;i++){
                final View child=parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams=(RecyclerView.LayoutParams)child.getLayoutParams();
                // Starts below the child's bottom margin, filling the space that getItemOffsets
                // reserved.
                int top=child.getBottom()+layoutParams.bottomMargin;
                int bottom=top+mDrawable.getIntrinsicHeight();

                mDrawable.setBounds(left,top,right,bottom);
                mDrawable.draw(c);
        }
    }

   @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is reserved under the last item too, so that gap is left blank rather than drawn.
        outRect.set(0,0,0,mDrawable.getIntrinsicHeight());
    }
}
