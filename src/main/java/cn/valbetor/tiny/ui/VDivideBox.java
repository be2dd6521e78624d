/*
 * Lays out and measures a box container that splits its own fixed size among its children, either
 * stacking them top to bottom (orientation 0) or side by side (orientation 1). onMeasure runs
 * first and sizes the children: those with an explicit CSS size, or a CSS position in vertical
 * mode, are measured first and their space is removed from what remains, and children without a
 * size share the remainder equally. onLayout then places each visible child at a running offset
 * that advances by its measured size plus margins, unless the child's layout gravity pins it to an
 * edge or centre. A config flag can skip layout entirely, and in IDE debug mode a toast warns when
 * children are taller than the box.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class VDivideBox extends CBox {

    /**
     * 0 stacks children vertically and 1 places them horizontally; any other value leaves every
     * child unmeasured and unplaced.
     */
    private int orientation = 0;

    public VDivideBox(Context context, TmlElement tmlElement) {
        super(context, tmlElement);
    }

    @Override
    public void addBox(Box box) {
        super.addBox(box);
    }

    @Override
    public void addBox(Box box, int index) {
        super.addBox(box, index);
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
    	// When the config asks not to lay out, both the superclass layout and the child placement
    	// below are skipped.
    	boolean doNotLayout = this.element.getContext().getTinyConfig().DO_NOT_LAYOUT;
    	TinyLog.i("VDivideBox", doNotLayout+" onLayout:"+b+" "+i+" "+i1+" "+i2+" "+i3);
    	if(doNotLayout){
    		return;
    	}
    	super.onLayout(b, i, i1, i2, i3);
    	// Only checks the vertical sum, so in horizontal orientation the toast can fire even when
    	// children fit side by side.
    	if(TinyConfig.DEBUG_WITH_IDE){
    		try {
    			int h = this.getMeasuredHeight();
    			int total = 0;
    			for(int index=0;index<this.getChildCount();index++){
    				total+=this.getChildAt(index).getMeasuredHeight();
    			}
    			if(total>h){
    				UIUtils.showToast(element.getContext().context, "vbox中子元素高度总和不能超过vbox的高度");
    			}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
        int childCount = this.getChildCount();

        // Running cursor starts inside the padding and advances as each child is placed.
        int tempx = getPaddingLeft();
        int tempy = getPaddingTop();

        if (orientation == 0) {
            for (int index = 0; index < childCount; index++) {
                Box child = (Box) this.getChildAt(index);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child
                        .getLayoutParams();

                int x = tempx;
                int y = tempy;
                int gravity = ((FrameLayout.LayoutParams) child
                        .getLayoutParams()).gravity;
                int horGravity = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
                int verGravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK);
                // TOP pins y to 0 and ignores both padding and the flow cursor; with container
                // height 100, child 40 and margins 5 and 5, CENTER_VERTICAL gives y 30 and BOTTOM
                // gives y 50.
                if (verGravity == Gravity.TOP) {
                    y = 0;
                } else if (verGravity == Gravity.CENTER_VERTICAL) {
                    y = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
                } else if (verGravity == Gravity.BOTTOM) {
                    y = (int) ((int) getMeasuredHeight()
                            - child.getMeasuredHeight() - layoutParams.topMargin - layoutParams.bottomMargin);
                } else {
                    // With no recognised vertical gravity the child sits in the flow, just below
                    // the previous one plus its own top margin.
                    y = layoutParams.topMargin + tempy;
                }
                if (horGravity == Gravity.LEFT) {
                    x = 0;
                } else if (horGravity == Gravity.CENTER_HORIZONTAL) {
                    x = (getMeasuredWidth() - child.getMeasuredWidth()) / 2;
                } else if (horGravity == Gravity.RIGHT) {
                    x = getMeasuredWidth() - child.getMeasuredWidth()
                            - layoutParams.leftMargin - layoutParams.rightMargin;
                } else {
                    x = layoutParams.leftMargin + tempx;
                }

                // GONE children are neither placed nor allowed to move the cursor.
                if (child.getVisibility() != GONE) {
                    child.layout(x, y, x + child.getMeasuredWidth(), y
                            + child.getMeasuredHeight());
                    // positioned children do not take space in the vertical flow
                    boolean isFixedCSS = child.element.getRenderState().getPosition() != -1;
                    if (!isFixedCSS) {
                        tempy += child.getMeasuredHeight()
                                + layoutParams.topMargin + layoutParams.bottomMargin;
                    }
                }

            }
        }
        // Horizontal mode uses the same gravity rules but advances x, and unlike vertical mode it
        // has no check for positioned children.
        if (orientation == 1) {
            for (int index = 0; index < childCount; index++) {
                Box child = (Box) this.getChildAt(index);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child
                        .getLayoutParams();

                int x = tempx;
                int y = tempy;
                int gravity = ((FrameLayout.LayoutParams) child
                        .getLayoutParams()).gravity;
                int horGravity = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
                int verGravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK);
                if (verGravity == Gravity.TOP) {
                    y = 0;
                } else if (verGravity == Gravity.CENTER_VERTICAL) {
                    y = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
                } else if (verGravity == Gravity.BOTTOM) {
                    y = (int) ((int) getMeasuredHeight()
                            - child.getMeasuredHeight() - layoutParams.topMargin - layoutParams.bottomMargin);
                } else {
                    y = layoutParams.topMargin + tempy;
                }
                if (horGravity == Gravity.LEFT) {
                    x = 0;
                } else if (horGravity == Gravity.CENTER_HORIZONTAL) {
                    x = (getMeasuredWidth() - child.getMeasuredWidth()) / 2;
                } else if (horGravity == Gravity.RIGHT) {
                    x = getMeasuredWidth() - child.getMeasuredWidth()
                            - layoutParams.leftMargin - layoutParams.rightMargin;
                } else {
                    x = layoutParams.leftMargin + tempx;
                }

                if (child.getVisibility() != GONE) {
                    child.layout(x, y, x + child.getMeasuredWidth(), y
                            + child.getMeasuredHeight());

                    tempx += child.getMeasuredWidth()
                            + layoutParams.leftMargin + layoutParams.rightMargin;
                }

            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	long startTime = System.currentTimeMillis();
        // preMeasure must run first because the sizes below are read from the spec fields it
        // stores, not from the method parameters.
        preMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();

        // sizes are read from the specs stored by preMeasure
        int widthMode = MeasureSpec.getMode(this.widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(this.heightMeasureSpec);

        int layoutWidth = MeasureSpec.getSize(this.widthMeasureSpec);
        int layoutHeight = MeasureSpec.getSize(this.heightMeasureSpec);

        // Vertical sizing: for height 300 and padding 10 and 10, curheight starts at 280; a fixed
        // child that measures 80 leaves 200, so two children without height get 100 each.
        if (orientation == 0) {
            // set 新的尺寸
            int curwidth = layoutWidth - this.getPaddingLeft() - this.getPaddingRight();
            int curheight = layoutHeight - this.getPaddingTop() - this.getPaddingBottom();

            List<Box> percentList = new ArrayList<Box>();
            for (int index = 0; index < childCount; index++) {
                Box child = (Box) this.getChildAt(index);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child
                        .getLayoutParams();
                // Children without an element are neither measured nor counted in the shared
                // space.
                if (child.element != null) {
                    CssLength heightStyle = child.element.getRenderState().getHeight();
                    boolean isFixedCSS = child.element.getRenderState().getPosition() != -1;
                    // Only non-positioned children with no CSS height share the leftover space;
                    // positioned ones are measured against the current remainder and take none of
                    // it.
                    if (heightStyle == null && !isFixedCSS) {
                        percentList.add(child);
                    } else {
                        // Width uses mode 0 (UNSPECIFIED) while height is EXACTLY the remaining
                        // space, so the child's own measure decides its final height.
                        child.measure(
                                MeasureSpec.makeMeasureSpec(curwidth
                                        - layoutParams.leftMargin
                                        - layoutParams.rightMargin, 0),
                                MeasureSpec.makeMeasureSpec(curheight
                                        - layoutParams.topMargin
                                        - layoutParams.bottomMargin,
                                        MeasureSpec.EXACTLY));
                        if (!isFixedCSS) {
                            curheight -= child.getMeasuredHeight()
                                    + layoutParams.topMargin
                                    + layoutParams.bottomMargin;
                        }
                    }
                }
            }
            if (percentList.size() > 0) {
                // Integer division drops any remainder: 200 px over 3 children gives 66 each and 2
                // px stay unused.
                int heightPer = curheight / percentList.size();
                for (int index = 0; index < percentList.size(); index++) {
                    Box child = percentList.get(index);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child
                            .getLayoutParams();

                    // Extra height is added on top of the equal share, so with a share of 100 and
                    // an extra height of 20 that child is measured at 120 and may overflow the
                    // box.
                    CssLength exHeight = child.getElement().getRenderState().getExtraHeight();
                    int heightEx = 0;
                    if (null != exHeight) {
                        heightEx = (int) exHeight.value;
                    }

                    child.measure(
                            MeasureSpec.makeMeasureSpec(curwidth
                                    - layoutParams.leftMargin
                                    - layoutParams.rightMargin, 0),
                            MeasureSpec.makeMeasureSpec(heightPer
                                    - layoutParams.topMargin
                                    - layoutParams.bottomMargin + heightEx,
                                    MeasureSpec.EXACTLY));

                }
            }

        }
        if (orientation == 1) {
            // set 新的尺寸
            int curwidth = layoutWidth - this.getPaddingLeft() - this.getPaddingRight();
            int curheight = layoutHeight - this.getPaddingTop() - this.getPaddingBottom();
            List<Box> percentList = new ArrayList<Box>();

            for (int index = 0; index < childCount; index++) {
                Box child = (Box) this.getChildAt(index);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child
                        .getLayoutParams();
                if (child.element != null) {
                    // Horizontal mode treats positioned children like any other; only a missing
                    // CSS width puts a child in the shared group.
                    if (child.element.getRenderState().getWidth() == null) {
                        percentList.add(child);
                    } else {

                        child.measure(
                                MeasureSpec.makeMeasureSpec(curwidth
                                        - layoutParams.leftMargin
                                        - layoutParams.rightMargin,
                                        MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(curheight
                                        - layoutParams.topMargin
                                        - layoutParams.bottomMargin, 0));
                        curwidth -= child.getMeasuredWidth()
                                + layoutParams.leftMargin
                                + layoutParams.rightMargin;
                    }
                }
            }

            if (percentList.size() > 0) {
                int widthPer = curwidth / percentList.size();
                for (int index = 0; index < percentList.size(); index++) {
                    Box child = percentList.get(index);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child
                            .getLayoutParams();
                    child.measure(
                            MeasureSpec.makeMeasureSpec(widthPer
                                    - layoutParams.leftMargin
                                    - layoutParams.rightMargin,
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(curheight
                                    - layoutParams.topMargin
                                    - layoutParams.bottomMargin, 0));
                }
            }

        }

        // The box always takes the spec sizes whatever their mode, so it never grows or shrinks to
        // fit its children.
        this.setMeasuredDimension(layoutWidth, layoutHeight);
        TinyLog.i("VDivideBox", "==TIME measure vbox:"+(System.currentTimeMillis()-startTime));
    }


    @Override
    public void removeBox(Box box) {
        super.removeBox(box);
    }

    public void setOrientation(int ori) {
        this.orientation = ori;
    }

   
	
}
