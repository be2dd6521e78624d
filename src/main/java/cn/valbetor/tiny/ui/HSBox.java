/*
 * Wraps its children in a horizontal scroll view holding a LinearBox, so box additions and
 * removals go to that inner box, scrollTo moves the scroll view, and scroll callbacks are handed
 * on to the element.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class HSBox extends CBox implements ViewLayoutListener {

  private NestableHorizontalScrollView scrollView;

  @SuppressWarnings("WeakerAccess")
  public HSBox(Context context, TmlElement element) {
    super(context, element);

    scrollView = new NestableHorizontalScrollView(context, element);

    contentView = new LinearBox(context, null);

    scrollView.addView(contentView);

    addView(scrollView);

    // Scroll-view settings, full-size params and the scroll listener are applied in a posted task,
    // so no callbacks reach this box until that task has run.
    handler.post(new Runnable() {
      @Override
      public void run() {
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((LinearBox) contentView).setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scrollView.setOnScrollListener(HSBox.this);
      }
    });
  }

  @Override
  public void onLayoutChild(View view, int l, int t, int oldx, int y, int trend) {
    if (element != null) {
      element.onscroll(l, t, oldx, y, trend);
    }
  }

  @Override
  public void addBox(Box view) {
    contentView.addBox(view);
  }

  @Override
  public void addBox(Box view, int index) {
    contentView.addBox(view, index);
  }

  @Override
  public void removeBox(Box view) {
    contentView.removeBox(view);
  }

  @Override
  public void scrollTo(int x, int y) {
    scrollView.scrollTo(x, y);
  }
}
