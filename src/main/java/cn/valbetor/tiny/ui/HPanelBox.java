/*
 * Hosts its children inside an inner vertical LinearBox, which receives every box addition,
 * removal and scroll, and can hold back rapid repeated touch releases from those children.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewGroupCompat;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class HPanelBox extends CBox {

  protected boolean expanded = false;
  private boolean splitMotion = false;

  @SuppressWarnings("WeakerAccess")
  public HPanelBox(Context context, TmlElement element) {
    super(context, element);
    contentView = new LinearBox(context, null);
    ((LinearBox) contentView).setOrientation(LinearLayout.VERTICAL);
    // splitMotion turns on only when the attribute parses as "true", ignoring case.
    if (element.hasAttribute("splitMotion")) {
      splitMotion = Boolean.parseBoolean(element.getAttribute("splitMotion"));
    }
    ViewGroupCompat.setMotionEventSplittingEnabled(contentView, false);

    addView(contentView);

    // Full-size layout params are applied in a posted task, so they take effect after the
    // constructor returns.
    handler.post(new Runnable() {
      @Override
      public void run() {
        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      }
    });
  }

  @Override
  public void addBox(Box view) {
    if (contentView != null) {
      contentView.addBox(view);
    }
  }

  @Override
  public void addBox(Box view, int index) {
    if (contentView != null) {
      contentView.addBox(view, index);
    }
  }

  private long lastClickTime = 0;

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // With splitMotion on, a release within TinyConfig.clickInterval of the previous one is
    // intercepted from the children, and lastClickTime updates either way: with an interval of
    // 500, releases at t, t+300 and t+700 go through, get intercepted, get intercepted.
    if (ev.getAction() == MotionEvent.ACTION_UP && splitMotion) {
      long cc = System.currentTimeMillis();
      if ((cc - lastClickTime) > TinyConfig.clickInterval) {//更新
        lastClickTime = cc;
        return super.onInterceptTouchEvent(ev);
      } else {
        lastClickTime = cc;
        return true;
      }
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public void removeBox(Box view) {
    contentView.removeBox(view);
  }

  @Override
  public void scrollTo(int x, int y) {
    contentView.scrollTo(x, y);
  }
}
