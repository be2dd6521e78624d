/*
 * Renders one styled element as an Android FrameLayout. It reads the element's cascaded
 * LayoutStyle and turns it into layout params, padding, gravity, visibility and pixel measure
 * specs, then paints backgrounds, nine-patch images and borders around its children. preLayout
 * copies style into view properties; a one-time part of it is guarded by the prelayouted flag.
 * onMeasure calls preMeasure, which refreshes that style and resolves percentage and pixel sizes
 * against the parent box's realWidth and realHeight before FrameLayout measures the children, so
 * each child reads sizes its parent has already set. Animators are queued with addAnimation,
 * played together by startAnimations, whose end handler writes the final position back into the
 * element's style, and cancelled by stopAnimations.
 */
package cn.valbetor.tiny.frame.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.frame.selector.Declaration2;
import cn.valbetor.tiny.frame.style.BackgroundLayer;
import cn.valbetor.tiny.frame.style.BorderSpec;
import cn.valbetor.tiny.frame.style.BoxShadow;
import cn.valbetor.tiny.frame.style.ImageResource;
import cn.valbetor.tiny.frame.style.ImageSource;
import cn.valbetor.tiny.frame.style.Insets2;
import cn.valbetor.tiny.frame.style.LayoutStyle;
import cn.valbetor.tiny.frame.style.Length;
import cn.valbetor.tiny.frame.dom.Document2;
import cn.valbetor.tiny.frame.dom.Node2;
import cn.valbetor.tiny.frame.dom.view.FrameDocument;
import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.frame.draw.DrawUtil;
import cn.valbetor.tiny.log.TinyLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class Box2 extends FrameLayout {
    public static final int HORIZONTAL = 1;
    private static final String TAG = "Box";
    public static final int VERTICAL = 0;
    /**
     * Static, so it counts one-time preLayout passes across every Box2 instance; it is incremented
     * only where prelayouted is set to true.
     */
    public static int layoutCount = 0;
    protected AnimationDrawable amDrawable;
    protected Timer bgTimer;
    protected Box2 contentView;
    /**
     * Holds the animators handed to the latest start plus any added since, so stopAnimations can
     * still cancel them after animatorList has been drained.
     */
    protected LinkedList<Animator> startedAnimatorList;
    protected FrameElement element;
    protected boolean free;
    protected Handler handler;
    protected boolean isFocus;
    protected boolean isHover;
    protected LayoutTransition layoutTransition;
    protected LayoutStyle renderState;
    protected FrameDocument document;
    /**
     * Queue of animators not yet started; startAnimations empties it by popping each one into an
     * AnimatorSet.
     */
    protected LinkedList<Animator> animatorList;
    /**
     * True from the set's start callback until its end callback or stopAnimations; while it is
     * true, addAnimation drops new animators.
     */
    protected boolean animationStarted;
    /**
     * Measure specs after preMeasure's adjustments, which are passed on to FrameLayout.onMeasure;
     * both are -1 until the first measure pass.
     */
    public int heightMeasureSpec = -1;
    public int widthMeasureSpec = -1;
    protected boolean isDisable = false;
    protected boolean isError = false;
    protected boolean isInited = false;
    protected boolean absolute = false;
    protected int animatorCount = 0;
    protected int gbIndex = 0;
    /**
     * Guards the one-time part of preLayout; forcePreLayout clears it so the next preLayout
     * reapplies pivot, alpha, gravity, padding and size params.
     */
    protected boolean prelayouted = false;
    /**
     * Pixel size this box resolved in preMeasure; child boxes read these to turn percentages into
     * pixels, and they stay -1 until this box is first measured.
     */
    public int realWidth = -1;
    public int realHeight = -1;

    /**
     * Starts with WRAP_CONTENT FrameLayout params, which preMeasure and preLayout later cast and
     * edit; handler and document stay null when no element is given.
     */
    public Box2(Context context, FrameElement element) {
        super(context);
        free = true;
        isFocus = false;
        isHover = false;
        animatorList = new LinkedList<Animator>();
        startedAnimatorList = new LinkedList<Animator>();
        animationStarted = false;
        this.element = element;
        if (null != this.element) {
            handler = this.element.getContext().getHandler();
            document = (FrameDocument) element.getOwnerDocument();
        }
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Records the incoming sizes as realWidth and realHeight. For an element with a FrameElement
     * parent, it then overrides margins, padding and the width and height specs from the style.
     * With no element, no parent, or a Document2 parent, it returns after preLayout and the
     * incoming specs pass through unchanged.
     */
    protected void preMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first because it refreshes renderState, which every read below depends on.
        preLayout();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        realWidth = widthSize;
        realHeight = heightSize;
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        if (element == null || element.getParent() == null || element.getParent() instanceof Document2)
            return;
        final FrameElement parent = (FrameElement) this.element.getParent();
        // The parent view has already run preMeasure in its own onMeasure, so its realWidth and
        // realHeight hold current pixel sizes here.
        Box2 parentBox = parent.getView();
        Length left = renderState.getLeft();
        Length top = renderState.getTop();
        LayoutParams layoutParams = ((LayoutParams) getLayoutParams());
        Insets2 margin = renderState.getMargin();
        int display = renderState.getDisplayMode();
        // Margins apply only when getDisplayMode returns -1. Each setMargins argument comes from a
        // differently named side: the first uses getBottomValue, scaled by the parent's realWidth
        // when getRight() is 3, the second uses getLeftValue scaled by realHeight, and so on. Unit
        // 3 acts as a percentage, e.g. 10 with a parent realWidth of 400 gives 40 px.
        if (margin != null && display == -1) {
            float f1 = margin.getBottomValue();
            if (margin.getRight() == 3) f1 = f1 * parentBox.realWidth / 100.0f;
            float f2 = margin.getLeftValue();
            if (margin.getLeft() == 3) f2 = f2 * parentBox.realHeight / 100.0f;
            float f3 = margin.getRightValue();
            if (margin.getBottom() == 3) f3 = f3 * parentBox.realWidth / 100.0f;
            float f4 = margin.getTopValue();
            if (margin.getTop() == 3) f4 = f4 * parentBox.realHeight / 100.0f;
            layoutParams.setMargins((int) f1, (int) f2, (int) f3, (int) f4);
        }
        // Padding comes from the border insets with the same side mapping and percentage rule as
        // the margins, plus the matching radius value on each side when a radius is set; it
        // replaces the radius-only padding preLayout may have set.
        Insets2 padding = renderState.getBorderInsets();
        BorderSpec borderSpec = renderState.getBorderSpec();
        if (padding != null) {

            float f1 = padding.getBottomValue();
            if (padding.getRight() == 3) f1 = f1 * parentBox.realWidth / 100.0f;

            float f2 = padding.getLeftValue();
            if (padding.getLeft() == 3) f2 = f2 * parentBox.realHeight / 100.0f;

            float f3 = padding.getRightValue();
            if (padding.getBottom() == 3) f3 = f3 * parentBox.realWidth / 100.0f;

            float f4 = padding.getTopValue();
            if (padding.getTop() == 3) f4 = f4 * parentBox.realHeight / 100.0f;
            if (borderSpec != null && borderSpec.radius != null) {
                Insets2 radius = borderSpec.radius;
                setPadding((int) f1 + (int) radius.getBottomValue()
                        , (int) f2 + (int) radius.getLeftValue()
                        , (int) f3 + (int) radius.getRightValue()
                        , (int) f4 + (int) radius.getTopValue());
            } else {

                setPadding((int) f1, (int) f2, (int) f3, (int) f4);
            }
        }
        // Used for both the width and the height spec below; only the width branch can change it
        // from EXACTLY.
        int specMode = MeasureSpec.EXACTLY;
        if (left != null) {

            // Percentage width takes the parent's realWidth, minus its border inset bottom and
            // right values and its radius bottom and right values, times the percentage, rounded.
            // Example: realWidth 400, insets 10 and 10, no border spec and value 50 give round(380
            // * 0.5) = 190.
            if (left.unit == 2) {
                LayoutStyle style = parent.getCascade();
                Insets2 insets2 = style.getBorderInsets();
                BorderSpec spec = style.getBorderSpec();
                int radiusRight = 0, radiusBottom = 0;
                if (spec != null) {
                    radiusBottom = (int) spec.radius.getBottomValue();
                    radiusRight = (int) spec.radius.getRightValue();
                }
                // A parent without a set width keeps the incoming width mode
                if (parent.getCascade().getLeft() == null)
                    specMode = widthMode;
                // A parent whose width unit is -1 also keeps the incoming mode; otherwise the spec
                // stays EXACTLY.
                if (parent.getCascade().getLeft() != null && parent.getCascade().getLeft().unit == -1)
                    specMode = widthMode;
                float width = parentBox.realWidth - insets2.getBottomValue() - insets2.getRightValue() - radiusBottom - radiusRight;
                widthSize = (int) Math.round(width * (left.value / 100d));
            }
            // Pixel width is the style value plus the current left and right padding, e.g. 100
            // with 8 px on each side gives 116.
            if (left.unit == 1) {
                int width = (int) left.value + getPaddingLeft();

                width += getPaddingRight();
                widthSize = width;
            }
            this.widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, specMode);
            // Updated so this box's own children resolve their percentages against the adjusted
            // width.
            realWidth = widthSize;
        }
        if (top != null) {

            // Percentage height mirrors the width case, subtracting the parent's inset left and
            // top values and its radius left and top values from its realHeight.
            if (top.unit == 2) {
                LayoutStyle style = parent.getCascade();
                Insets2 insets2 = style.getBorderInsets();
                BorderSpec spec = style.getBorderSpec();
                int radiusRight = 0, radiusBottom = 0;
                if (spec != null) {
                    radiusBottom = (int) spec.radius.getLeftValue();
                    radiusRight = (int) spec.radius.getTopValue();
                }
                float height = parentBox.realHeight - insets2.getLeftValue() - insets2.getTopValue() - radiusBottom - radiusRight;

                heightSize = (int) Math.round(height * (top.value / 100d));
            }
            // Pixel height adds the top and bottom padding to the style value.
            if (top.unit == 1) {
                int height = (int) top.value + getPaddingTop();

                height += getPaddingBottom();
                heightSize = height;
            }
            // Reuses specMode from the width branch, which is still EXACTLY when left is null.
            this.heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, specMode);
            realHeight = heightSize;
        }

    }

    /**
     * Queues an animator only while no set is running; push adds it at the head of both lists.
     */
    public void addAnimation(Animator am) {
        if (!animationStarted) {
            animatorList.push(am);
            startedAnimatorList.push(am);
        }
    }

    public void addBox(Box2 box) {
        addView(box);
    }

    public void addBox(Box2 box, int index) {
        addView(box, index);
    }

    public void blur() {
    }

    /**
     * Empty hook; DrawerBox overrides it to tear down its nested Tiny.
     */
    public void destroy() {

    }

    /**
     * Paints in layers. Background and nine-patch image go under the children, and only when the
     * box has a positive measured size; then super.dispatchDraw draws the children, and borders go
     * on top. Each DrawUtil call is followed by setDrawFilter(null) so the next layer starts with
     * no draw filter.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (element != null && renderState != null) {

            BackgroundLayer bg = renderState.getBackground();

            ImageSource source = renderState.getImageSource();
            BoxShadow shadow = renderState.getTextStyle();
            float[][] matrix = renderState.getMatrix();
            if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
                if (bg != null) {

                    DrawUtil.drawBackground(this, bg, canvas, matrix, shadow);
                    canvas.setDrawFilter(null);
                }

                if (source != null) {
                    DrawUtil.drawNinePatch(this, source, canvas, matrix, shadow);
                    canvas.setDrawFilter(null);
                }
            }
        }
        super.dispatchDraw(canvas);
        if (element != null && renderState != null) {

            BorderSpec bg = renderState.getBorderSpec();
            if (bg != null) {
                BoxShadow shadow = renderState.getTextStyle();
                DrawUtil.drawBorders(this, bg, canvas, renderState.getMatrix(), shadow);
                canvas.setDrawFilter(null);
            }
        }

    }

    public void focus() {
    }

    public void forcePreLayout() {
        // Only clears the flag; the styles are reapplied on the next preLayout call, such as the
        // one preMeasure makes.
        this.prelayouted = false;
    }

    public FrameElement getElement() {
        return element;
    }

    public void onDestroy() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Running animators are cancelled once the view leaves the window.
        stopAnimations();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // After FrameLayout places the children, boxes whose display mode is 1 or 2 are moved with
        // setX and setY using pixel-unit style values; any other unit counts as absent (-1).
        if (element != null) {
            int display = renderState.getDisplayMode();
            if (display == 1 || display == 2) {
                Length w = renderState.getWidth();
                Length l1 = renderState.getMinWidth();
                Length h = renderState.getHeight();
                Length t1 = renderState.getMinHeight();
                // getWidth gives the X offset from the left, getHeight the offset from the right,
                // getMinWidth the Y offset from the top and getMinHeight the offset from the
                // bottom.
                int width = l1 != null && l1.unit == 1 ? (int) l1.value : -1;
                int left = w != null && w.unit == 1 ? (int) w.value : -1;
                int height = h != null && h.unit == 1 ? (int) h.value : -1;
                int top = t1 != null && t1.unit == 1 ? (int) t1.value : -1;

                // Far-edge offsets are applied first: X = parent measured width - value - own
                // width, e.g. 500 - 20 - 100 = 380; Y is worked out the same way from the heights.
                if (height != -1) {
                    setX(((ViewGroup) getParent()).getMeasuredWidth() - height - this.getMeasuredWidth());
                }
                if (top != -1) {
                    setY(((ViewGroup) getParent()).getMeasuredHeight() - top - this.getMeasuredHeight());
                }
                // A near-edge offset then overrides the far-edge one on the same axis; with
                // neither, the box is placed at 0.
                if (left != -1) {
                    setX(left);
                } else if (height == -1) {
                    setX(0);
                }
                if (width != -1) {
                    setY(width);
                } else if (top == -1) {
                    setY(0);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first: it refreshes style, may change visibility through preLayout, and
        // rewrites the stored specs that are passed below instead of the incoming ones. A GONE box
        // measures 0 by 0.
        preMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getVisibility() == View.GONE) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(this.widthMeasureSpec, this.heightMeasureSpec);
        }
    }

    /**
     * Applies style to view properties and does nothing without an element. The cascade, animated
     * image frames and visibility are refreshed on every call; the rest runs once until
     * forcePreLayout clears prelayouted.
     */
    public void preLayout() {

        if (element != null) {
            renderState = element.getCascade();
            Length left = renderState.getLeft();
            Length top = renderState.getTop();
            ImageResource images = renderState.getImages();
            // Null or recycled bitmaps are skipped, so an ImageResource with no usable frames
            // still installs an empty looping AnimationDrawable; without images the background
            // drawable is cleared.
            if (images != null) {
                amDrawable = new AnimationDrawable();
                if (images.frames != null && images.frames.size() > 0) {
                    for (Bitmap bm : images.frames) {

                        if (bm != null && !bm.isRecycled()) {
                            amDrawable.addFrame(new BitmapDrawable(bm),
                                    images.duration);
                        }
                    }
                }
                amDrawable.setOneShot(false);
                setBackgroundDrawable(amDrawable);
                amDrawable.start();
            } else {
                setBackgroundDrawable(null);
                amDrawable = null;
            }
            // Overflow 1 hides the box and removes it from layout (GONE), 0 shows it, and 2 hides
            // it but keeps its space; -1 and other values leave visibility unchanged.
            int overflow = renderState.getOverflow();
            if (overflow != -1) {
                if (overflow == 1) {
                    setVisibility(View.GONE);
                }
                if (overflow == 0) {
                    setVisibility(View.VISIBLE);
                }
                if (overflow == 2) {
                    setVisibility(View.INVISIBLE);
                }

            }
            if (prelayouted) return;

            // getPadding supplies the pivot, with its bottom value as pivot X and its left value
            // as pivot Y.
            Insets2 rotate = renderState.getPadding();

            if (rotate != null) {
                setPivotX(rotate.getBottomValue());
                setPivotY(rotate.getLeftValue());
            }
            LayoutParams layoutParams = ((LayoutParams) getLayoutParams());
            TinyLog.i("Box", "Style-> " + element.getTagName() + "[" + element.getAttribute("class") + "] " + element.computeStyle().cssText);

            // getLineHeight supplies the alpha; -1 keeps the current alpha.
            float alpha = renderState.getLineHeight();
            if (alpha != -1) {
                setAlpha(alpha);
            }
            int align = renderState.getAlign();
            int layout = renderState.getVisibility();
            int gravity = layoutParams.gravity;
            // Horizontal alignment replaces only the horizontal gravity bits and keeps the
            // vertical ones (mask 0x70), e.g. an existing TOP (0x30) with align 1 gives 0x30 |
            // CENTER_HORIZONTAL = 0x31.
            if (align == 0) {
                gravity = gravity & 0x70 | Gravity.LEFT;
            } else if (align == 1) {
                gravity = gravity & 0x70 | Gravity.CENTER_HORIZONTAL;
            } else if (align == 2) {
                gravity = gravity & 0x70 | Gravity.RIGHT;
            }
            // getVisibility selects the vertical gravity the same way, keeping the horizontal bits
            // (mask 0x07).
            if (layout == 0) {
                gravity = gravity & 0x07 | Gravity.TOP;
            } else if (layout == 1) {
                gravity = gravity & 0x07 | Gravity.CENTER_VERTICAL;
            } else if (layout == 2) {
                gravity = gravity & 0x07 | Gravity.BOTTOM;
            }

            // With neither set, gravity becomes -1, FrameLayout's unspecified value.
            if (align == -1 && layout == -1) {
                layoutParams.gravity = -1;
            } else {
                layoutParams.gravity = gravity;
            }

            // Initial padding equals the border radius values; preMeasure replaces it whenever
            // border insets exist.
            BorderSpec borderSpec = renderState.getBorderSpec();
            if (borderSpec != null && borderSpec.radius != null) {
                Insets2 radius = borderSpec.radius;

                setPadding((int) radius.getBottomValue()
                        , (int) radius.getLeftValue()
                        , (int) radius.getRightValue()
                        , (int) radius.getTopValue());
            }
            // getLeft sets the width param: pixel units directly, 100 percent as MATCH_PARENT, and
            // other units as WRAP_CONTENT. Other percentages leave the param unchanged and are
            // resolved in preMeasure.
            if (left != null) {

                if (left.unit == 1) {
                    getLayoutParams().width = (int) left.value;
                } else if (left.unit == 2) {
                    if (left.value == 100) {
                        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                    }
                } else {

                    getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }

            // getTop sets the height param by the same rules.
            if (top != null) {
                if (top.unit == 1) {
                    getLayoutParams().height = (int) top.value;
                } else if (top.unit == 2) {
                    if (top.value == 100) {
                        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                } else {
                    getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

            }
            prelayouted = true;
            layoutCount++;
        }

    }

    /**
     * Runs preLayout on this box and then depth-first on each FrameElement child that has a view;
     * other node types and view-less elements are skipped along with their subtrees.
     */
    public void preLayoutChildren() {
        preLayout();
        if (element != null) {
            List<Node2> children = element.getChildren();
            for (Node2 node : children) {
                if (node instanceof FrameElement) {
                    FrameElement element = (FrameElement) node;
                    if (element.getView() != null)
                        element.getView().preLayoutChildren();
                }
            }
        }
    }

    public void release() {

    }

    public void removeBox(Box2 toRemove) {
        removeView(toRemove);
    }

    /**
     * Empty override, so scrollTo, and View.scrollBy which calls it, never move this box's
     * content.
     */
    @Override
    public void scrollTo(int x, int y) {
    }

    /**
     * Same element wiring as the constructor; renderState is left as it is until the next
     * preLayout refreshes it.
     */
    public void setElement(FrameElement element) {
        this.element = element;
        if (null != this.element) {
            handler = this.element.getContext().getHandler();
            document = (FrameDocument) element.getOwnerDocument();
        }
    }

    /**
     * Does nothing while a set is running or when nothing is queued. Otherwise the queued
     * animators replace startedAnimatorList and are drained into one AnimatorSet with no ordering
     * between them; the set is then targeted at this view and started.
     */
    public void startAnimations() {
        animatorCount = 0;
        if (!animationStarted && animatorList.size() > 0) {
            startedAnimatorList.clear();
            startedAnimatorList.addAll(animatorList);
            AnimatorSet set = new AnimatorSet();
            while (!animatorList.isEmpty()) {
                set.play(animatorList.pop());
            }
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationStarted = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationStarted = false;

                    Length l = renderState.getWidth();
                    Length l1 = renderState.getMinWidth();
                    Length h = renderState.getHeight();
                    Length t1 = renderState.getMinHeight();
                    int mh = 0;
                    int mw = 0;
                    int display = renderState.getDisplayMode();
                    // Far-edge distances are measured against the root html element's view for
                    // display 1 and against the parent's view for display 2; for other modes mw
                    // and mh stay 0.
                    if (display == 1) {
                        mw = ((FrameElement) element.getOwnerDocument().getHtmlElement()).getView().getMeasuredWidth();
                        mh = ((FrameElement) element.getOwnerDocument().getHtmlElement()).getView().getMeasuredHeight();
                    }
                    if (display == 2) {
                        mw = ((FrameElement) element.getParent()).getView().getMeasuredWidth();
                        mh = ((FrameElement) element.getParent()).getView().getMeasuredHeight();
                    }
                    // Write the final position back as element styles
                    if (l != null && l.unit != -1) {
                        Declaration2 left = new Declaration2(null);
                        left.setName("left");
                        // Example: getX 300 with ratio 2 writes left 150.
                        left.addValue((int) (getX() / TinyFrameContext.ratio) + "");
                        element.addStyleWithPriority(left, -1);
                    }
                    if (l1 != null && l1.unit != -1) {
                        Declaration2 left = new Declaration2(null);
                        left.setName("top");
                        left.addValue((int) (getY() / TinyFrameContext.ratio) + "");
                        element.addStyleWithPriority(left, -1);
                    }
                    if (h != null && h.unit != -1) {
                        new Declaration2(null);
                        Declaration2 right = new Declaration2(null);
                        right.setName("right");
                        // Right distance is the container width minus X minus own width, e.g. (720
                        // - 300 - 120) / 2 = 150.
                        right.addValue((int) ((mw - getX() - getMeasuredWidth()) / TinyFrameContext.ratio) + "");
                        element.addStyleWithPriority(right, -1);
                    }
                    if (t1 != null && t1.unit != -1) {
                        new Declaration2(null);
                        Declaration2 left = new Declaration2(null);
                        left.setName("bottom");
                        left.addValue((int) ((mh - getY() - getMeasuredHeight()) / TinyFrameContext.ratio) + "");
                        element.addStyleWithPriority(left, -1);
                    }


                    new Declaration2(null);
                    Declaration2 right = new Declaration2(null);
                    right.setName("opacity");
                    right.addValue(getAlpha() + "");
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Applies this view as the target of every animator in the set.
            set.setTarget(this);
            set.start();
        }
    }

    /**
     * Stops the animators of the latest start, then allows new animations to be added.
     */
    public void stopAnimations() {
        // When the list is empty, only the flag below is reset.
        if (startedAnimatorList.size() > 0) {
            for (Animator animator : startedAnimatorList) {
                animator.cancel();
                animator.end();
            }
            startedAnimatorList.clear();
        }
        animationStarted = false;
    }
}
