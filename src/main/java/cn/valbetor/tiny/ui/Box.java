/*
 * Box is a FrameLayout that renders one TmlElement from its computed RenderState. preLayout turns
 * CSS width, height, align and border into layout params and padding. preMeasure, run from
 * onMeasure, resolves percentage sizes, margins and padding against the parent Box's realWidth and
 * realHeight, then rebuilds the measure specs that FrameLayout actually uses. onLayout moves
 * positioned boxes with setX/setY, and dispatchDraw paints the background under the children and
 * the border over them. Queued animators are played together by startAnimationV8, which writes the
 * final position and opacity back into the element's inline style and reports start and end to a
 * V8 callback.
 */
package cn.valbetor.tiny.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.Declaration;
import cn.valbetor.tiny.css.render.Background;
import cn.valbetor.tiny.css.render.BackgroundFrames;
import cn.valbetor.tiny.css.render.Border;
import cn.valbetor.tiny.css.render.BoxShadow;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.CssTransform;
import cn.valbetor.tiny.css.render.Insets;
import cn.valbetor.tiny.css.render.NinePatchBackground;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.Document;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.tml.dom.impl.FullSizeElement;
import cn.valbetor.tiny.tml.dom.impl.PlainElement;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.TmlTemplate;
import cn.valbetor.tiny.tml.dom.impl.WidgetElement;
import cn.valbetor.tiny.util.DrawUtils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;

public class Box extends FrameLayout implements Cloneable {

    public static final int VERTICAL = 0;

    public static final int HORIZONTAL = 1;

    private final static String TAG = "Box";

    /**
     * Wraps the Context given to the element constructor; onDestroy drops it.
     */
    private static class ContextHolder {
        private Context context;

        ContextHolder(Context context) {
            this.context = context;
        }
    }

    /**
     * Without an element, every layout, measure and draw hook below returns early or skips its
     * style work, so this Box behaves like a plain FrameLayout.
     */
    public Box(Context context) {
        super(context);
    }

    public Box(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Box(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set only by the element constructor and cleared by onDestroy.
     */
    protected ContextHolder contextWrapper;

    protected boolean isFocus = false;

    protected boolean isHover = false;

    protected boolean isDisable = false;

    protected boolean isError = false;

    public Box contentView;

    protected boolean isInited = false;

    protected boolean absolute = false;

    /**
     * Width in pixels from the last preMeasure, after fixed or percentage resolution; -1 before
     * the first measure. Children's preMeasure reads this from their parent Box to resolve
     * percentages, so the parent must be measured first, which FrameLayout's own onMeasure
     * guarantees.
     */
    public int realWidth = -1;

    public int realHeight = -1;

    /**
     * The spec handed to super.onMeasure; preMeasure first copies the incoming spec here and then
     * may replace it with one built from the CSS size.
     */
    public int widthMeasureSpec = -1;

    public int heightMeasureSpec = -1;

    protected TmlElement element;

    protected TmlDocument document;

    /**
     * Rebuilt by each startAnimationV8 call and cancelled by onDestroy.
     */
    protected AnimatorSet animatorSet = null;

    /**
     * Animators waiting to be played; startAnimationV8 drains this queue.
     */
    protected LinkedList<Animator> animatorList = new LinkedList<Animator>();

    /**
     * Animators of the current or last run, kept so stopAnimations can cancel them after the queue
     * has been drained.
     */
    protected LinkedList<Animator> startedAnimatorList = new LinkedList<Animator>();

    protected int animatorCount = 0;

    /**
     * True from onAnimationStart until onAnimationEnd or stopAnimations; while true, addAnimation
     * ignores new animators and startAnimationV8 returns at once.
     */
    protected boolean animationStarted = false;

    protected int gbIndex = 0;

    protected RenderState renderState;

    protected Timer bgTimer;

    /**
     * Frame-by-frame background built by preLayout from BackgroundFrames and stopped by release.
     */
    protected AnimationDrawable amDrawable;

    protected LayoutTransition layoutTransition;

    protected boolean free = true;

    /**
     * Counts completed preLayout passes across all Box instances.
     */
    public static int layoutCount = 0;

    protected Handler handler;

    /**
     * Once true, preLayout skips gravity, padding and size setup (the frame background is still
     * rebuilt) until forcePreLayout resets it.
     */
    protected boolean prelayouted = false;

    /**
     * setX in the align branch of onLayout adds to the current X, so without this flag each layout
     * pass would add the margin offset again.
     */
    private boolean alignLayouted = false;

    /**
     * The default WRAP_CONTENT params are FrameLayout.LayoutParams, so preLayout's instanceof
     * checks pass until a parent replaces them.
     */
    public Box(Context context, TmlElement element) {
        super(context);
        // The null check guards only the clipChildren setting; the rest of the constructor runs
        // for a null element too.
        if (element != null)
            if (element.getContext().getTinyConfig().clipChildren == false) {
                setClipChildren(false);
            }
        this.contextWrapper = new ContextHolder(context);
        this.element = element;
        if (this.element != null) {
            handler = this.element.getContext().getHandler();
            document = (TmlDocument) element.getOwnerDocument();
        }
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.setFocusable(true);
    }

    /**
     * Becomes a no-op once onDestroy has cleared the element.
     */
    private void eventCall(Object callback, V8Array args) {
        if (this.element == null)
            return;
        element.EventCall(callback, args);
    }

    /**
     * Mirrors the constructor's element setup but leaves clipChildren and contextWrapper as they
     * are.
     */
    public void setElement(TmlElement element) {
        this.element = element;
        if (this.element != null) {
            handler = this.element.getContext().getHandler();
            document = (TmlDocument) element.getOwnerDocument();
        }
    }

    public TmlElement getElement() {
        return this.element;
    }

    /**
     * Failures from addView, such as a child that already has a parent, are printed and swallowed,
     * so the child may not be added.
     */
    public void addBox(Box b) {
        try {
            this.addView(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addBox(Box b, int index) {
        try {
            this.addView(b, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remove child.
     */
    public void removeBox(Box b) {
        this.removeView(b);
    }

    /**
     * Once element is cleared, the layout, measure and draw hooks skip all style work for this
     * Box.
     */
    public void onDestroy() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        element = null;
        document = null;
        contextWrapper = null;
    }

    public void focus() {
    }

    public void blur() {
    }

    public void play() {
    }

    public void pause() {
    }

    @Override
    public void scrollTo(int scrollX, int scrollY) {
        super.scrollTo(scrollX, scrollY);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Makes the next preLayout reapply gravity, padding and size from the current RenderState.
     */
    public void forcePreLayout() {
        prelayouted = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (element == null)
            return;

        if (this.renderState == null) {
            TinyLog.w(TAG, "onLayout renderState is null");
            this.renderState = this.element.getRenderState();
        }

        // Positions 1 and 2 take offsets from CSS left/top/right/bottom; any other position falls
        // to the align shift below.
        int position = renderState.getPosition();
        if (position == 1 || position == 2) {
            CssLength left2 = renderState.getLeft();
            CssLength top2 = renderState.getTop();
            CssLength right2 = renderState.getRight();
            CssLength bottom2 = renderState.getBottom();
            int mLeft = -1;
            int mTop = -1;
            int mRight = -1;
            int mBottom = -1;

            // only pixel offsets are applied here
            if (top2 != null && top2.unit != -1) {
                if (top2.unit == 1)
                    mTop = (int) top2.value;
            }

            if (left2 != null && left2.unit != -1) {
                if (left2.unit == 1)
                    mLeft = (int) left2.value;
            }

            if (right2 != null && right2.unit != -1) {
                if (right2.unit == 1)
                    mRight = (int) right2.value;
            }

            if (bottom2 != null && bottom2.unit != -1) {
                if (bottom2.unit == 1)
                    mBottom = (int) bottom2.value;
            }

            // Right anchors against the parent's measured width: a parent of 400, right 20 and own
            // width 100 give x = 280.
            if (mRight != -1)
                setX(((ViewGroup) this.getParent()).getMeasuredWidth() - mRight - this.getMeasuredWidth());

            if (mBottom != -1) {
                int rh = ((TmlElement) element.getParentNode()).getRenderable().getMeasuredHeight();
                rh = ((TmlElement) element.getParentNode()).getRenderable().realHeight;
                setY(((ViewGroup) this.getParent()).getMeasuredHeight() - mBottom - this.getMeasuredHeight());
            }

            // Left and top are applied after right and bottom, so they win when both are set: left
            // 10 with right 20 ends with x = 10.
            if (mLeft != -1)
                setX(mLeft);

            if (mTop != -1)
                setY(mTop);

        } else {
            // Non-positioned boxes: the alignment shift is applied once only.
            if (alignLayouted)
                return;
            alignLayouted = true;

            int align = renderState.getAlign();
            int valign = renderState.getVAlign();

            Insets insets = this.renderState.getMarginInsets();
            // preMeasure zeroed the horizontal margins of a centered box so gravity centers it
            // exactly; this shifts it by the margin difference instead, e.g. margin-left 30 and
            // margin-right 10 move it 20 px right.
            if (align == 1) {
                this.setX(getX() + insets.getLeft() - insets.getRight());
            }

            if (valign == 1) {
                this.setY(getY() + insets.getTop() - insets.getBottom());
            }

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        preMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getVisibility() == View.GONE) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(this.widthMeasureSpec, this.heightMeasureSpec);
        }
    }

    /**
     * Walks the element subtree depth first through each child's renderable; a child element
     * without a renderable is skipped along with its descendants.
     */
    public void preLayoutChildren() {
        preLayout();
        if (element == null)
            return;
        for (Node tmpNode : element.getChildNodes()) {
            if (tmpNode instanceof TmlElement) {
                TmlElement child = (TmlElement) tmpNode;
                if (child.getRenderable() != null)
                    child.getRenderable().preLayoutChildren();
            }
        }
    }

    /**
     * Applies the CSS values that need no parent size: frame background, gravity, border padding
     * and layout-param width and height.
     */
    public void preLayout() {
        if (element == null)
            return;
        this.renderState = element.getRenderState();
        CssLength width = element.getRenderState().getWidth();
        CssLength height = element.getRenderState().getHeight();

        BackgroundFrames frames = element.getRenderState().getAmBackground();
        // The frame background is rebuilt on every call, even after prelayouted is set; each frame
        // lasts frames.count milliseconds, and recycled bitmaps are left out.
        if (frames != null) {
            amDrawable = new AnimationDrawable();
            if (frames.images != null && frames.images.size() > 0) {

                for (Bitmap bitmap : frames.images) {
                    if (bitmap != null && (!bitmap.isRecycled())) {
                        amDrawable.addFrame(new BitmapDrawable(bitmap), frames.count);
                    }
                }
            }
            amDrawable.setOneShot(false);
            setBackgroundDrawable(amDrawable);
            amDrawable.start();
        } else {
            // With no frames the view background is cleared, because dispatchDraw paints the CSS
            // background itself.
            this.setBackgroundDrawable(null);
            amDrawable = null;
        }

        if (prelayouted)
            return;
        if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            int pos = element.getRenderState().getPosition();

            // Gravity is touched only for unpositioned boxes (position -1).
            if (pos == -1) {
                int alignX = element.getRenderState().getAlign();
                int alignY = element.getRenderState().getVAlign();
                int gravity = layoutParams.gravity;
                if (alignX == 1) {
                    // Because & binds tighter than |, this keeps the vertical bits (0x70 is
                    // Gravity.VERTICAL_GRAVITY_MASK) and replaces the horizontal ones: TOP|LEFT
                    // (0x33) with center becomes 0x31.
                    gravity = gravity & 0x70 | Gravity.CENTER_HORIZONTAL;
                } else if (alignX == 2) {
                    gravity = gravity & 0x70 | Gravity.RIGHT;
                }

                if (alignY == 1) {
                    // Likewise keeps the horizontal bits (0x07 is Gravity.HORIZONTAL_GRAVITY_MASK)
                    // and replaces the vertical ones.
                    gravity = gravity & 0x07 | Gravity.CENTER_VERTICAL;
                } else if (alignY == 2) {
                    gravity = gravity & 0x07 | Gravity.BOTTOM;
                }

                if (alignX == -1 && alignY == -1) {
                    // -1 is FrameLayout's unspecified gravity, so a box with no align of either
                    // kind falls back to FrameLayout's default placement.
                    layoutParams.gravity = -1;
                } else
                    layoutParams.gravity = gravity;
            }
        }
        // Padding here comes from border widths only; preMeasure overwrites it with padding plus
        // border whenever padding insets exist.
        Border border = element.getRenderState().getBorder();
        if (border != null)
            if (border.insets != null) {
                Insets bi = border.insets;
                setPadding((int) (bi.getLeft()), (int) (bi.getTop()), (int) (bi.getRight()), (int) (bi.getBottom()));
            }

        // Unit 1 is a fixed pixel size; units 2 and 3 become MATCH_PARENT, and preMeasure later
        // computes the exact size for unit 2; any other unit wraps content.
        if (width != null) {
            if (width.unit == 1) {
                this.getLayoutParams().width = (int) width.value;
            } else if (width.unit == 2 || width.unit == 3) {
                this.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                this.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        if (height != null) {
            if (height.unit == 1) {
                this.getLayoutParams().height = (int) height.value;
            } else if (height.unit == 2 || height.unit == 3) {
                this.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                this.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        // Reached only with an element; a null element returns before any of this setup.
        prelayouted = true;
        layoutCount++;
        return;
    }

    /**
     * Maps CSS visibility 0, 1 and 2 to VISIBLE, GONE and INVISIBLE; -1 leaves the current
     * visibility.
     */
    public void preVisible() {
        if (this.element == null || this.element.getRenderable() == null)
            return;
        this.renderState = element.getRenderState();

        int visible = element.getRenderState().getVisibility();
        if (visible != -1) {

            if (visible == 1) {
                this.setVisibility(View.GONE);
            }
            if (visible == 0) {
                this.setVisibility(View.VISIBLE);
            }
            if (visible == 2) {
                this.setVisibility(View.INVISIBLE);
            }
        }

        if (this.element.getParentNode() == null)
            return;
        if (this.element.getParentNode() instanceof Document)
            return;
        TmlElement p = (TmlElement) this.element.getParentNode();
        RenderState pstate = p.getRenderState();
        // A position-1 box also takes its parent's hidden state; a visible parent never makes it
        // visible again.
        if (renderState.getPosition() == 1) {
            visible = pstate.getVisibility();
            if (visible == 1) {
                this.setVisibility(View.GONE);
            }
            if (visible == 2) {
                this.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Order matters: visibility and layout params are settled first, then the incoming spec is
     * stored as the default, so root boxes and those under a Document keep it unchanged.
     */
    protected void preMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        preVisible();
        preLayout();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        realWidth = widthSize;
        realHeight = heightSize;

        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;

        if (element == null) {
            return;
        }

        if (element.getParentNode() == null)
            return;

        if (element.getParentNode() instanceof Document) {
            return;
        }

        TmlElement p = (TmlElement) element.getParentNode();
        RenderState pstate = p.getRenderState();

        Box parent = p.getRenderable();

        if (this.renderState == null) {
            TinyLog.w(TAG, "renderState is null");
            this.renderState = this.element.getRenderState();
        }

        CssLength width = renderState.getWidth();
        CssLength height = renderState.getHeight();

        int pos = renderState.getPosition();

        if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            Insets insets = renderState.getMarginInsets();

            int align = this.renderState.getAlign();
            int valign = this.renderState.getVAlign();

            // Margins apply only to unpositioned boxes; e.g. a type-3 left of 10 under a parent
            // with realWidth 500 becomes 50 px.
            if (insets != null)
                if (pos == -1) {
                    // inset type 3 is relative to the parent size
                    float marginleft = insets.getLeft();
                    if (insets.getLeftType() == 3) {
                        marginleft = parent.realWidth * marginleft / 100;
                    }

                    float marginTop = insets.getTop();
                    if (insets.getTopType() == 3) {
                        marginTop = parent.realHeight * marginTop / 100;
                    }

                    float marginRight = insets.getRight();
                    if (insets.getRightType() == 3) {
                        marginRight = parent.realWidth * marginRight / 100;
                    }

                    float marginBottom = insets.getBottom();
                    if (insets.getBottomType() == 3) {
                        marginBottom = parent.realHeight * marginBottom / 100;
                    }

                    // Centered boxes lose their margins here so gravity can center them; onLayout
                    // applies the margin difference afterwards.
                    if (align == 1) {
                        marginleft = 0;
                        marginRight = 0;
                    }

                    if (valign == 1) {
                        marginTop = 0;
                        marginBottom = 0;
                    }

                    layoutParams.setMargins((int) marginleft, (int) marginTop, (int) marginRight, (int) marginBottom);
                }

            // A position-1 box is hidden when its parent is GONE.
            if (pos == 1) {
                if (pstate.getVisibility() == 1) {
                    this.setVisibility(View.GONE);
                }
            }
        }

        // Type-3 padding is resolved against the parent like margins, and the result includes
        // border widths: padding 8 plus a border of 2 gives 10. Without padding insets, the
        // border-only padding from preLayout remains.
        Insets paddingInsets = renderState.getPaddingInsets();
        Border border = renderState.getBorder();
        if (paddingInsets != null) {
            float pl = paddingInsets.getLeft();
            if (paddingInsets.getLeftType() == 3) {
                pl = parent.realWidth * pl / 100;
            }

            float pt = paddingInsets.getTop();
            if (paddingInsets.getTopType() == 3) {
                pt = parent.realHeight * pt / 100;
            }

            float pr = paddingInsets.getRight();
            if (paddingInsets.getRightType() == 3) {
                pr = parent.realWidth * pr / 100;
            }

            float pb = paddingInsets.getBottom();
            if (paddingInsets.getBottomType() == 3) {
                pb = parent.realHeight * pb / 100;
            }

            if (border != null && border.insets != null) {
                Insets bi = border.insets;
                this.setPadding((int) pl + (int) bi.getLeft(), (int) pt + (int) bi.getTop(),
                        (int) pr + (int) bi.getRight(), (int) pb + (int) bi.getBottom());
            } else
                this.setPadding((int) pl, (int) pt, (int) pr, (int) pb);
        }

        // Set only when the parent and grandparent are templates inside a WidgetElement; it
        // affects only the zero-height percentage case below.
        boolean useWrap = false;

        if (p instanceof TmlTemplate) {
            TmlElement p2 = (TmlElement) p.getParentNode();
            if (p2 instanceof TmlTemplate) {
                if (((TmlElement) p2.getParentNode()) instanceof WidgetElement) {
                    useWrap = true;
                }
            }
        }

        if (width != null) {
            int mode = MeasureSpec.EXACTLY;
            if (width.unit == 2) {

                // percentages are taken from the parent's content width
                Insets paddingInsets2 = pstate.getPaddingInsets();
                Border border2 = pstate.getBorder();
                CssLength width2 = pstate.getWidth();
                int pwidth = 0;
                int bw2 = 0;
                int bw3 = 0;
                if (border2 != null) {
                    Insets bi = border2.insets;
                    bw2 = (int) bi.getLeft();
                    bw3 = (int) bi.getRight();
                }

                // If the parent's width is auto (unit -1), the child keeps the incoming mode, e.g.
                // AT_MOST, rather than EXACTLY.
                if (pstate.getWidth() != null && pstate.getWidth().unit == -1) {
                    mode = widthMode;
                } else
                    mode = MeasureSpec.EXACTLY;

                // Under a DataListTop parent, or with no parent Box, widthSize stays the incoming
                // size.
                if (parent != null && !(parent instanceof DataListTop)) {
                    pwidth = parent.realWidth;
                    // The parent's width is used only if it has an explicit width or its own
                    // parent is a PlainElement; otherwise the result is 0.
                    if (width2 != null || p.getParentNode() instanceof PlainElement) {

                    } else
                        pwidth = 0;

                    if (pwidth == 0) {
                        widthSize = 0;
                    } else {
                        // The parent's content width is taken before applying the percentage:
                        // realWidth 400, padding 10+10 and borders 2+2 at 50% give (400-24)*0.5 =
                        // 188.
                        widthSize = (int) Math.round(
                                (parent.realWidth - paddingInsets2.getLeft() - paddingInsets2.getRight() - bw2
                                        - bw3) * (width.value / 100.0));
                    }
                }

            }
            if (width.unit == 1) {
                widthSize = (int) width.value;
            }
            // Unit 3 keeps both the incoming size and its mode, i.e. the parent's constraint.
            if (width.unit == 3) {
                mode = widthMode;
            }

            // realWidth is updated so this Box's children resolve their percentages against the
            // computed width.
            this.widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, mode);
            realWidth = widthSize;

        }

        if (height != null) {
            int mode = MeasureSpec.EXACTLY;
            // A DataListTemplate skips percentage heights and is measured EXACTLY at the incoming
            // height.
            if (height.unit == 2 && !(this instanceof DataListTemplate)) {

                Insets paddingInsets2 = pstate.getPaddingInsets();
                Border border2 = pstate.getBorder();
                CssLength height2 = pstate.getHeight();
                int pheight = 0;
                int bw2 = 0;
                int bw3 = 0;
                if (border2 != null) {
                    Insets bi = border2.insets;
                    bw2 = (int) bi.getTop();
                    bw3 = (int) bi.getBottom();
                }

                try {
                    if (parent != null) {
                        pheight = parent.realHeight;
                    }
                } catch (Exception e) {

                }
                // As with width, the parent's height is used only if it has an explicit height or
                // its own parent is a FullSizeElement.
                if (height2 != null || p.getParentNode() instanceof FullSizeElement) {

                } else
                    pheight = 0;

                // A zero base gives height 0 EXACTLY; in the template-in-widget case it uses the
                // incoming width mode instead.
                if (pheight == 0) {
                    mode = MeasureSpec.EXACTLY;
                    if (useWrap) {
                        mode = widthMode;
                    }

                    heightSize = 0;
                } else {
                    // Example: pheight 600, padding 20+20, no border, 25% gives round(560*0.25) =
                    // 140.
                    heightSize = (int) Math.round((pheight - paddingInsets2.getTop()
                            - paddingInsets2.getBottom() - bw2 - bw3)
                            * (height.value / 100.0));
                }

            }

            if (height.unit == 1) {
                heightSize = (int) height.value;
            }

            // Units other than 1 and a resolved percentage keep the incoming heightSize, but
            // always with the mode chosen above.
            this.heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, mode);
            realHeight = heightSize;

        } else {
            // image.
            Background bkground = renderState.getBackground();
            // With no CSS height, a fit background derives the height from the image aspect ratio.
            if (bkground != null) {
                if ("fit".equals(bkground.fit)) {

                    if (bkground.image != null) {
                        int h = bkground.image.getHeight();
                        int w = bkground.image.getWidth();
                        System.out.println("image height:" + h + ",image width:" + w + ",this.realWidth:" + realWidth);
                        float ba = ((float) w / h);

                        // Example: a 200x100 image gives ba 2, so realWidth 300 with no vertical
                        // padding yields a height of 150.
                        heightSize = (int) (realWidth / ba - this.getPaddingTop() - this.getPaddingBottom());
                        this.heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                        realHeight = heightSize;
                    }
                }
            }

        }
        // Type-3 pivot values are percentages of the resolved size: 50% of a width of 300 puts
        // pivotX at 150.
        Insets pivot = this.element.getRenderState().getPivot();
        if (pivot != null) {

            float pl = pivot.getLeft();
            if (pivot.getLeftType() == 3) {
                pl = widthSize * pl / 100;
            }

            float pt = pivot.getTop();
            if (pivot.getTopType() == 3) {
                pt = heightSize * pt / 100;
            }

            this.setPivotX(pl);
            this.setPivotY(pt);
        }
    }

    /**
     * Stops the frame background and detaches its callback; preLayout builds a new one if frames
     * are still set.
     */
    public void release() {
        if (amDrawable != null) {
            amDrawable.stop();
            amDrawable.setCallback(null);
            amDrawable = null;
        }
    }

    /**
     * Plays the queued animators without notifying script.
     */
    public void startAnimations() {
        startAnimationV8(null);
    }

    public void startAnimationsCallback(V8Function callback) {
        startAnimationV8(callback);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        /*
         * here to draw backgound and border.
         */
        if (element != null && this.renderState != null) {
            Background bg = this.renderState.getBackground();
            NinePatchBackground bg9 = this.renderState.getBackground9();
            BoxShadow bshadow = this.renderState.getBoxShadow();
            float[][] br = this.renderState.getBorderRadius();
            if ((getMeasuredWidth() > 0 && getMeasuredHeight() > 0)) {

                if (bg != null) {
                    DrawUtils.drawBackground(this, bg, canvas, br, bshadow);

                    // Clears the canvas draw filter after each DrawUtils call so it does not carry
                    // over into child or border drawing.
                    canvas.setDrawFilter(null);
                }
                if (bg9 != null) {
                    DrawUtils.drawBackground9(this, bg9, canvas, br, bshadow);
                    canvas.setDrawFilter(null);
                }
            }
            // -1 marks opacity as unset; otherwise alpha is applied on every draw pass.
            float op = element.getRenderState().getOpacity();
            if (op != -1.0F) {
                this.setAlpha(op);
            }
        }

        super.dispatchDraw(canvas);
        /*
         * top layer.
         */

        if (element != null && this.renderState != null) {
            // The border is drawn after the children so it sits on top of them.
            Border border = this.renderState.getBorder();
            if (border != null) {
                BoxShadow bshadow = this.renderState.getBoxShadow();
                DrawUtils.drawBorder(this, border, canvas, this.renderState.getBorderRadius(), bshadow);
                canvas.setDrawFilter(null);
            }
        }

        if (element != null && this.renderState != null) {
            // transform: 1 rotates, 2 scales.
            CssTransform transform = this.renderState.getTransform();
            if (transform != null) {
                // Rotation and scale are view properties, so they are applied on every draw and
                // shown on the next frame.
                if (transform.type == 1) {
                    this.setRotation(transform.values[0]);
                } else if (transform.type == 2) {
                    this.setScaleX(transform.values[0]);
                    this.setScaleY(transform.values[1]);
                }
            }
        }
    }

    /**
     * Refuses to start while a run is active or nothing is queued; animatorCount is reset even
     * then.
     */
    public void startAnimationV8(final V8Function callback) {
        animatorCount = 0;
        if (this.animationStarted || animatorList.size() <= 0)
            return;

        // Snapshot taken before draining so stopAnimations can still reach these animators.
        startedAnimatorList.clear();
        startedAnimatorList.addAll(animatorList);
        animatorSet = new AnimatorSet();
        // Each animator gets its own play() with no before/after links, so all of them start
        // together.
        while (!animatorList.isEmpty()) {
            Animator animator = animatorList.pop();
            animatorSet.play(animator);
        }

        // The callback is given true on start and false on end.
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                animationStarted = true;
                if (callback != null)
                    if (document != null) {
                        V8 runtime = document.getV8();
                        // The script runtime is called only while it is still live; the argument
                        // array is released right after the call.
                        if (runtime != null && !runtime.isReleased() && !runtime.isUndefined()) {
                            V8Array args = new V8Array(runtime);
                            args.push(true);
                            eventCall(callback, args);
                            args.release();
                        }
                    }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // The final geometry is written back as inline style so the next style pass keeps the
            // box where the animation left it.
            @Override
            public void onAnimationEnd(Animator animation) {
                animationStarted = false;
                try {

                    CssLength left = renderState.getLeft();
                    CssLength top = renderState.getTop();
                    CssLength right = renderState.getRight();
                    CssLength bottom = renderState.getBottom();
                    int position = renderState.getPosition();

                    int mRight = 0;
                    int mBottom = 0;

                    // Right and bottom are measured against the document element for position 1
                    // and against the parent for position 2; for any other position both are 0.
                    if (position == 1) {
                        mRight = ((TmlElement) element.getOwnerDocument().getDocumentElement()).getRenderable()
                                .getMeasuredWidth();
                        mBottom = ((TmlElement) element.getOwnerDocument().getDocumentElement()).getRenderable()
                                .getMeasuredHeight();
                    }

                    if (position == 2) {
                        mRight = ((TmlElement) element.getParentNode()).getRenderable().getMeasuredWidth();
                        mBottom = ((TmlElement) element.getParentNode()).getRenderable().getMeasuredHeight();
                    }

                    if (left != null && left.unit != -1) {
                        Declaration declaration = new Declaration(null);
                        declaration.setPropertyName("left");
                        // Pixels are divided by TinyContext.ratio to get style units: x = 300 with
                        // ratio 2 is written as 150.
                        declaration.addValue("" + (int) (getX() / TinyContext.ratio));
                        element.addInlineStyle(declaration);
                    }

                    if (top != null && top.unit != -1) {
                        Declaration declaration = new Declaration(null);
                        declaration.setPropertyName("top");
                        declaration.addValue("" + (int) (getY() / TinyContext.ratio));
                        element.addInlineStyle(declaration);
                    }

                    if (right != null && right.unit != -1) {
                        Declaration declaration = new Declaration(null);
                        declaration.setPropertyName("right");
                        // Example: a container 720 wide, x = 600, width 100 and ratio 2 give right
                        // = (720-600-100)/2 = 10.
                        declaration.addValue("" + ((int) ((mRight - getX() - Box.this.getMeasuredWidth()) / TinyContext.ratio)));
                        element.addInlineStyle(declaration);
                    }

                    if (bottom != null && bottom.unit != -1) {
                        Declaration declaration = new Declaration(null);
                        declaration.setPropertyName("bottom");
                        declaration.addValue("" + ((int) ((mBottom - getY() - Box.this.getMeasuredHeight()) / TinyContext.ratio)));
                        element.addInlineStyle(declaration);
                    }

                    // Opacity is always written back, even if no animator changed it.
                    Declaration declaration = new Declaration(null);
                    declaration.setPropertyName("opacity");
                    declaration.addValue("" + getAlpha());
                    element.addInlineStyle(declaration);

                    if (callback != null)
                        if (document != null) {
                            V8 runtime = document.getV8();
                            if (runtime != null && !runtime.isReleased() && !runtime.isUndefined()) {
                                V8Array args = new V8Array(runtime);
                                args.push(false);
                                eventCall(callback, args);
                                args.release();
                            }
                        }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // Applies this Box as the target of every animator in the set.
        animatorSet.setTarget(this);

        animatorSet.start();
    }

    /**
     * add animation when is not started. when the parent invoke method
     * startAnimations,it will play all of the animations added.
     */
    public void addAnimation(Animator animator) {
        if (!this.animationStarted) {
            this.animatorList.push(animator);
            this.startedAnimatorList.push(animator);
        }
    }

    /**
     * Cancels and then ends each animator of the last run or queue, and clears the running flag so
     * new animators are accepted again.
     */
    public void stopAnimations() {
        if (this.startedAnimatorList.size() > 0) {
            for (Animator animator : this.startedAnimatorList) {
                animator.cancel();
                animator.end();
            }
            this.startedAnimatorList.clear();
        }
        this.animationStarted = false;
    }

    @Override
    public String toString() {
        // Exceptions from reading the element are ignored, and the plain view description is
        // returned.
        try {
            if (element != null) {
                return super.toString() + " " + element.getNodeName() + " "
                        + element.getAttribute("class");
            }
        } catch (Exception ex) {

        }
        return super.toString();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    HashMap<Integer, Integer> soundStreamMap = null;
    SparseIntArray sparseArray = null;
    SoundPool soundPool = null;

}
