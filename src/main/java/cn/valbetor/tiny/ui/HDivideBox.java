/*
 * Lays out child boxes in one row or column, dividing leftover space evenly among children whose
 * CSS size along that axis is unset. onMeasure runs first: it measures the sized children, then
 * splits what remains across the deferred ones, and in the default orientation it sums child
 * widths to size the container. onLayout then reads those measured sizes and walks the children in
 * order. It places each child by its FrameLayout gravity or, when no gravity case matches, next to
 * the previous visible child. The shared orientation field picks the branch in both passes: with
 * HORIZONTAL children stack top to bottom, and with VERTICAL they run left to right.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.Insets;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import java.util.ArrayList;
import java.util.List;

public class HDivideBox extends CBox {

  /**
   * Defaults to VERTICAL, the branch that places children side by side; setOrientation replaces
   * it.
   */
  private int orientation = LinearLayout.VERTICAL;

  @SuppressWarnings("WeakerAccess")
  public HDivideBox(Context context, TmlElement element) {
    super(context, element);
  }

  @Override
  public void addBox(Box view) {
    super.addBox(view);
  }

  @Override
  public void addBox(Box view, int index) {
    super.addBox(view, index);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    int count = getChildCount();
    FrameLayout.LayoutParams layoutParams;

    // Running offsets along the stacking axis start inside the padding and are read only by the
    // default gravity cases, so TOP, LEFT and the other explicit gravities place a child against
    // this box's own edges, ignoring padding and earlier siblings.
    int nextTop = getPaddingTop();

    int nextLeft = getPaddingLeft();

    int childTop;
    int childLeft;

    // With HORIZONTAL, each visible child advances nextTop by its height plus vertical margins
    // whatever its gravity, so children form a column while nextLeft stays at the left padding.
    if (orientation == LinearLayout.HORIZONTAL) {
      for (int i = 0; i < count; i++) {
        Box child = ((Box) getChildAt(i));

        layoutParams = ((FrameLayout.LayoutParams) child.getLayoutParams());

        // A vertical or horizontal part matching none of the cases below, including no bits at
        // all, falls to the default branch and follows the running offset.
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        final int layoutDirection = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

        switch (verticalGravity) {
          case Gravity.TOP:
            childTop = 0;
            break;
          case Gravity.CENTER_VERTICAL:
            // Centres within the full measured height, ignoring padding and margins: a 100 px box
            // and a 40 px child give childTop 30.
            childTop = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
            break;
          case Gravity.BOTTOM:
            // Bottom alignment subtracts both vertical margins: box 100, child 40, margins 5 and 5
            // give childTop 50.
            childTop = getMeasuredHeight() - child.getMeasuredHeight() - layoutParams.topMargin
                    - layoutParams.bottomMargin;
            break;
          default:
            childTop = nextTop + layoutParams.topMargin;
            break;
        }

        switch (layoutDirection) {
          case Gravity.LEFT:
            childLeft = 0;
            break;
          case Gravity.CENTER_HORIZONTAL:
            childLeft = (getMeasuredWidth() - child.getMeasuredWidth()) / 2;
            break;
          case Gravity.RIGHT:
            // Right alignment mirrors BOTTOM, taking both horizontal margins off the right edge.
            childLeft = getMeasuredWidth() - child.getMeasuredWidth() - layoutParams.leftMargin
                    - layoutParams.rightMargin;
            break;
          default:
            childLeft = nextLeft + layoutParams.leftMargin;
        }

        // GONE children still get positions computed but are neither laid out nor counted in the
        // offset.
        if (child.getVisibility() != View.GONE) {
          child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
          nextTop = nextTop + child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        }
      }
    }
    // With VERTICAL, visible in-flow children advance nextLeft by width plus horizontal margins,
    // forming a row.
    if (orientation == LinearLayout.VERTICAL) {
      for (int i = 0; i < count; i++) {
        Box child = ((Box) getChildAt(i));
        layoutParams = ((FrameLayout.LayoutParams) child.getLayoutParams());

        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        final int layoutDirection = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

        switch (verticalGravity) {
          case Gravity.TOP:
            childTop = 0;
            break;
          case Gravity.CENTER_VERTICAL:
            childTop = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
            break;
          case Gravity.BOTTOM:
            childTop = getMeasuredHeight() - child.getMeasuredHeight() - layoutParams.topMargin
                    - layoutParams.bottomMargin;
            break;
          default:
            childTop = nextTop + layoutParams.topMargin;
            break;
        }

        switch (layoutDirection) {
          case Gravity.LEFT:
            childLeft = 0;
            break;
          case Gravity.CENTER_HORIZONTAL:
            childLeft = (getMeasuredWidth() - child.getMeasuredWidth()) / 2;
            break;
          case Gravity.RIGHT:
            childLeft = getMeasuredWidth() - child.getMeasuredWidth() - layoutParams.leftMargin
                    - layoutParams.rightMargin;
            break;
          default:
            childLeft = nextLeft + layoutParams.leftMargin;
        }

        if (child.getVisibility() != View.GONE) {
          child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());

          // Only position -1 counts as in flow here; any other value is still laid out at the
          // current offset but does not push later siblings right, while onMeasure sets apart only
          // positions 1 and 2.
          boolean fixed = child.element.getRenderState().getPosition() != -1;
          if (!fixed) {
            nextLeft = nextLeft + child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
          }
        }
      }
    }
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    System.currentTimeMillis();
    preMeasure(widthSpec, heightSpec);

    int count = getChildCount();
    // sizes are read from the stored measure specs, not from the parameters
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // Fills the height: children with a CSS height are measured first with an EXACTLY spec sized
    // to whatever height is still unclaimed, and each one's measured height plus vertical margins
    // is taken off heightRemained.
    if (orientation == LinearLayout.HORIZONTAL) {
      int heightRemained = heightSize - getPaddingTop() - getPaddingBottom();
      int widthRemained = widthSize - getPaddingLeft() - getPaddingRight();

      List<Box> twist = new ArrayList<>();
      for (int i = 0; i < count; i++) {
        Box child = (Box) getChildAt(i);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
        // Children without an element are neither measured nor deferred in this branch.
        if (child.element != null) {
          CssLength height = child.element.getRenderState().getHeight();
          child.element.getRenderState().getWidth();
          if (height == null) {
            twist.add(child);
          } else {
            child.measure(MeasureSpec.makeMeasureSpec(widthRemained - layoutParams.leftMargin - layoutParams.rightMargin,
                    MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(heightRemained - layoutParams.topMargin - layoutParams.bottomMargin,
                            MeasureSpec.EXACTLY));
            heightRemained = heightRemained - child.getMeasuredHeight() - layoutParams.topMargin - layoutParams.bottomMargin;
          }
        }
      }

      // Deferred children share the leftover height by integer division: 301 px across 3 gives 100
      // each, leaving 1 px unused.
      if (twist.size() > 0) {
        int heightPer = heightRemained / twist.size();
        for (int i = 0; i < twist.size(); i++) {
          Box child = twist.get(i);
          FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
          child.measure(MeasureSpec.makeMeasureSpec(widthRemained - layoutParams.leftMargin - layoutParams.rightMargin,
                  MeasureSpec.UNSPECIFIED),
                  MeasureSpec.makeMeasureSpec(heightPer - layoutParams.topMargin - layoutParams.bottomMargin,
                          MeasureSpec.EXACTLY));
        }
      }
      // Here the box always takes exactly the spec sizes, whatever the mode or content.
      setMeasuredDimension(widthSize, heightSize);
    }

    // Builds a row: width becomes the sum of in-flow children's widths including margins, and
    // height the tallest of them.
    if (orientation == LinearLayout.VERTICAL) {
      int heightRemained = heightSize - getPaddingTop() - getPaddingBottom();
      int widthRemained = widthSize - getPaddingLeft() - getPaddingRight();

      List<Box> twist = new ArrayList<>();
      int width = 0;
      int height = 0;
      int widthSized = 0;

      for (int i = 0; i < count; i++) {
        final Box child = (Box) getChildAt(i);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
        // Every child must carry an element here, since it is read without the null check the
        // horizontal branch uses; positions 1 and 2, INVISIBLE and GONE children are measured with
        // layout-param margins but add nothing to width, height or the split.
        int position = child.element.getRenderState().getPosition();
        boolean fixed = position == 1
                || position == 2
                || child.getVisibility() == View.INVISIBLE
                || child.getVisibility() == View.GONE;
        if (!fixed) {
          Insets insets = child.getElement().getRenderState().getMarginInsets();
          // type 3 marks a percentage margin
          float leftValue = insets.getLeft();
          if (insets.getLeftType() == 3) {
            // A left value of 10 with widthRemained 400 resolves to 40 px; top and bottom resolve
            // against heightRemained instead.
            leftValue = leftValue * widthRemained / 100;
          }
          float topValue = insets.getTop();
          if (insets.getTopType() == 3) {
            topValue = topValue * heightRemained / 100;
          }
          float rightValue = insets.getRight();
          if (insets.getRightType() == 3) {
            rightValue = rightValue * widthRemained / 100;
          }
          float bottomValue = insets.getBottom();
          if (insets.getBottomType() == 3) {
            bottomValue = bottomValue * heightRemained / 100;
          }
          // Both specs are UNSPECIFIED, so the sizes are only hints; the measured size plus the
          // resolved margins becomes the child's footprint.
          child.measure(MeasureSpec.makeMeasureSpec((int) (widthRemained - leftValue - rightValue), MeasureSpec.UNSPECIFIED),
                  MeasureSpec.makeMeasureSpec((int) (heightRemained - topValue - bottomValue), MeasureSpec.UNSPECIFIED));
          int measuredWidth = (int) (child.getMeasuredWidth() + leftValue + rightValue);
          int measuredHeight = (int) (child.getMeasuredHeight() + topValue + bottomValue);
          if (measuredHeight > height) {
            height = measuredHeight;
          }
          width += measuredWidth;
          // A child without a CSS width is deferred for an even share, yet its first-pass width
          // stays in the running width sum.
          CssLength height1 = child.element.getRenderState().getWidth();
          if (height1 == null) {
            twist.add(child);
          } else {
            widthSized += measuredWidth;
          }
        } else {
          child.measure(MeasureSpec.makeMeasureSpec(widthRemained - layoutParams.leftMargin - layoutParams.rightMargin, MeasureSpec.UNSPECIFIED),
                  MeasureSpec.makeMeasureSpec(heightRemained - layoutParams.topMargin - layoutParams.bottomMargin, MeasureSpec.UNSPECIFIED));
        }
      }

      if (twist.size() > 0) {
        // Flexible children split what sized children left: widthRemained 600 with 200 px sized
        // and two deferred gives 200 each, re-measured EXACTLY minus their layout-param margins
        // rather than the CSS insets used above.
        int widthPer = (widthRemained - widthSized) / twist.size();
        for (int i = 0; i < twist.size(); i++) {
          Box child = twist.get(i);
          FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
          child.measure(MeasureSpec.makeMeasureSpec(widthPer - layoutParams.leftMargin - layoutParams.rightMargin,
                  MeasureSpec.EXACTLY),
                  MeasureSpec.makeMeasureSpec(heightRemained - layoutParams.topMargin - layoutParams.bottomMargin,
                          MeasureSpec.UNSPECIFIED));
        }
      }

      // Layout params must already be set by measure time; WRAP_CONTENT keeps the content sum, any
      // other value takes the larger of spec size and content, so a 300 px spec with 450 px of
      // children measures 450, and padding is not added.
      final ViewGroup.LayoutParams lp = getLayoutParams();
      width = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? width : (widthSize > width ? widthSize : width);
      height = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? height : (heightSize > height ? heightSize : height);
      setMeasuredDimension(width, height);

    }
  }

  @Override
  public void removeBox(Box view) {
    super.removeBox(view);
  }

  /**
   * Takes effect on the next measure and layout pass; the setter requests neither itself.
   */
  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }
}
