/*
 * Scales ViewPager pages by their distance from the centre. The page in view is at full size and
 * shrinks linearly to 80% one page away. Pages further out stay at 80%.
 */
package cn.valbetor.tiny.ui.widget.impl.gallery;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        // Pages more than one page width from the centre are held at 0.8.
        if (position < -1 || position > 1) {
            view.setScaleX(0.8f);
            view.setScaleY(0.8f);
        }else if(position <=1){
            if(position<0){
                // Example: position -0.5 gives 1 - 0.1 = 0.9.
                float scaleFactor = 1 + position*0.2f;
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            }else{
                // Example: position 0.25 gives 1 - 0.05 = 0.95, reaching 0.8 at position 1.
                float scaleFactor = 1 - position*0.2f;
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            }
        }
    }


}
