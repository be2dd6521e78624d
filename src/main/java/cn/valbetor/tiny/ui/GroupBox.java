/*
 * Hosts a horizontal LinearBox as its only content view, forwards child add and remove calls to
 * it, and turns touches into the TmlElement's focus, click, long-press, scroll, fling and touches
 * callbacks. Coordinates sent to script are divided by TinyContext.ratio and wrapped in V8Objects
 * that are released after each call. When the element's gesture attribute is "scale", a
 * ScaleGestureDetector and the GestureDetector drive one Matrix that dispatchDraw applies, with
 * pans clamped and edge flags set so the parent may take horizontal swipes. When ripple is
 * "rectangle", draw() paints an expanding circle frame by frame, re-invalidating itself through a
 * Handler.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.ImageElement;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.widget.group.GroupParent;
import cn.valbetor.tiny.util.DensityUtil;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

public class GroupBox extends CBox {

    /**
     * Set from the element's first child when zoom is enabled; onScale does nothing while it is
     * null.
     */
    private ImageElement scaleTarget;

    private int width;
    private int height;

    private Handler rippleHandler;
    protected GestureDetector gestureDetector;
    private int animationDuration;
	private float animationScale;
	private ScaleAnimation scaleAnimation;
	private Paint ripplePaint;
	private Bitmap rippleBitmap;
	private int rippleColor;
	private int rippleInset;


    /**
     * Zoom and pan transform. It starts translated down by the status bar height, and only the
     * scale listener and clampTranslate change it.
     */
    Matrix matrix;
    /**
     * Inset per side in maxOffsetX/maxOffsetY; it is multiplied by 2 and by the scale.
     */
    float borderX, borderY;
    /**
     * Largest distance the content may move left or up; translations are kept within [-maxOffset,
     * 0].
     */
    float maxOffsetX, maxOffsetY;
    /**
     * Copied from viewWidth/viewHeight in onMeasure, so the zoomed content size is the view size
     * times scale.
     */
    float originalWidth, originalHeight;
    float viewWidth, viewHeight;
    /**
     * Nine-entry buffer for Matrix.getValues; index 2 is the x translation and index 5 the y
     * translation.
     */
    float[] matrixValues;

    float translateX, translateY;
    protected boolean pressed = false;
    private ScaleGestureDetector scaleDetector = null;
    private boolean scaleMode = false;
    /**
     * 1 after onDown, 2 while pinching, 0 after a single tap or long press; onTouchEvent only
     * hands swipes back to the parent in state 1.
     */
    int gestureState = 0;
    /**
     * Absolute horizontal distance of the latest onScroll step.
     */
    float scrollDistance;
    float scale = 1f;
    float minScale = 1f;
    float maxScale = 3f;
    /**
     * Per-event zoom is limited to [0.95, 1.05], and scale is kept within minScale..maxScale.
     */
    float unitScale = 1f;
    Matrix transformMatrix = new Matrix();
    float defaultScale = 1f;

    private int statusBarHeight;
    PointF touchPoint = new PointF();
    PointF downPoint = new PointF();
    PointF pivotPoint = new PointF();
    PointF originPoint = new PointF(0f, 0f);


    /**
     * Set by updateEdgeFlags with a 10 px tolerance; onTouchEvent reads them to decide whether the
     * parent may intercept.
     */
    public boolean atLeftEdge = false;
    public boolean atTopEdge = false;
    public boolean atRightEdge = false;
    public boolean atBottomEdge = false;


    /**
     * All setup except the content view is posted to handler, so gestureDetector and scaleDetector
     * stay null until the runnable runs; until then onTouchEvent falls back to super.
     */
    public GroupBox(final Context context, final TmlElement element) {
        super(context, element);
        contentView = new LinearBox(context, null);
        ((LinearBox) contentView).setOrientation(LinearLayout.HORIZONTAL);
        addView(contentView);
        // 所有UI操作都加入异步队列中
        handler.post(new Runnable() {
            public void run() {
                contentView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                // 手势处理
                gestureDetector = new GestureDetector(context, new GestureListener());

                // 缩放处理
                if ("scale".equals(element.getAttribute("gesture"))) {
                    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
                    // The cast assumes the first child of a zoomable group is an ImageElement.
                    scaleTarget = (ImageElement) element.getFirstChild();
                    scaleMode = true;
                    statusBarHeight = DensityUtil.getStatusHeight(context);
                    matrixValues = new float[9];
                    matrix = new Matrix();
                    // dispatchDraw replaces the canvas matrix instead of concatenating to it, so
                    // the status bar offset is built into the starting transform.
                    matrix.setTranslate(0, statusBarHeight);
                    setOnDragListener(new OnDragListener() {
                        @Override
                        public boolean onDrag(View v, DragEvent event) {
                            TinyLog.i("GroupBox", "onDrag :" + event.getX() + "," + event.getY());
                            return false;
                        }
                    });

                }

                // 水波纹
                if ("rectangle".equals(element.getAttribute("ripple"))) {
                    rippleEnabled = true;
                    rippleMode = 2;
                    ripplePaint = new Paint();
                    ripplePaint.setAntiAlias(true);
                    ripplePaint.setStyle(Paint.Style.FILL);
                    ripplePaint.setColor(rippleColor);
                    ripplePaint.setAlpha(rippleAlpha);
                    rippleHandler = new Handler();
                    // Without this flag a ViewGroup skips draw(), and no ripple frame would be
                    // painted.
                    setWillNotDraw(false);
                    setDrawingCacheEnabled(true);
                    setClickable(true);
                }
            }
        });
    }

    /**
     * 矫正移动位移 x为正数时往右边移动；y为正数时往下移动
     */
    private void clampTranslate(float dx, float dy) {

        // 计算实际显示的图片长度
        float renderWidth = Math.round(originalWidth * scale);
        // Rounded so that float error does not flip the width and height comparisons below.
        float renderHeight = Math.round(originalHeight * scale);

        // 重新获取x,y轴偏移
        refreshMatrixValues();

        // Content narrower than the view may only move vertically, and content shorter than the
        // view only horizontally. Example: translateX -50, maxOffsetX 100 and dx -80 would give
        // -130, so dx becomes -50 and the content stops at -100.
        if (renderWidth < viewWidth) {
            if (translateY + dy > 0) {
                dy = -translateY;
            } else if (translateY + dy < -maxOffsetY) {
                dy = -(translateY + maxOffsetY);
            }
            dx = 0;
        } else if (renderHeight < viewHeight) {
            if (translateX + dx > 0) {
                dx = -translateX;
            } else if (translateX + dx < -maxOffsetX) {
                dx = -(translateX + maxOffsetX);
            }
            dy = 0;
        } else {
            if (translateX + dx > 0) {
                dx = -translateX;
            } else if (translateX + dx < -maxOffsetX) {
                dx = -(translateX + maxOffsetX);
            }

            if (translateY + dy > 0) {
                dy = -translateY;
            } else if (translateY + dy < -maxOffsetY) {
                dy = -(translateY + maxOffsetY);
            }
        }
        // The corrected delta is applied after the current matrix, in screen pixels.
        matrix.postTranslate(dx, dy);
        updateEdgeFlags();
    }

    /**
     * 检测是否在边缘，封装
     */
    private void updateEdgeFlags() {
        refreshMatrixValues();
        float scaleWidth = Math.round(originalWidth * scale);
        float scaleHeight = Math.round(originalHeight * scale);

        atLeftEdge = false;
        atTopEdge = false;
        atRightEdge = false;
        atBottomEdge = false;

        // Offsets within 10 px of zero count as touching the left edge.
        if (-translateX < 10.0f) {
            atLeftEdge = true;
        }

        // Wide content is at the right edge when fewer than 10 px remain before its right side
        // reaches the view's. Content no wider than the view always counts as touching both sides
        // once it is aligned.
        if (scaleWidth >= viewWidth && translateX + scaleWidth - viewWidth < 10.0f) {
            atRightEdge = true;
        } else if (scaleWidth <= viewWidth && -translateX + scaleWidth <= viewWidth) {
            atRightEdge = true;
        }

        if (-translateY < 10.0f) {
            atTopEdge = true;
        }

        // The bottom edge also uses a 10 px tolerance, measured in either direction.
        if (Math.abs(-translateY + viewHeight - scaleHeight) < 10) {
            atBottomEdge = true;
        }

        TinyLog.d("GroupBox", "checkSiding " + atLeftEdge + " " + atRightEdge);
    }

    boolean scrollRight = false;

    private boolean rippleEnabled = false;
    /**
     * Used both as the delay in milliseconds between frames and as the milliseconds each frame
     * adds to the progress; with rippleDuration 200, a ripple runs 20 frames.
     */
    private int rippleFrames = 10;
    private int rippleDuration = 200;
    private int rippleAlpha = 80;
    private float rippleRadius = 0;
    private boolean rippling = false;
    private int rippleFrame = 0;
    private int rippleCount = 0;
    /**
     * -1 means not yet captured. In mode 1 it holds the milliseconds left when the progress first
     * passes 0.4.
     */
    private int rippleTotal = -1;
    private float centerX = -1;
    private float centerY = -1;
    // 默认关闭转换效果
    private Boolean animationEnabled = false;
   
    // 是否从中心开始波纹
    private Boolean useCenter = false;    
    
    private Integer rippleMode = 2;

    /**
     * Posted once per ripple frame so that the next draw() advances the animation.
     */
    private final Runnable invalidateTask = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
    };

    /**
     * 将缓存图按圆形裁剪，生成波纹位图
     */
    private Bitmap createRippleBitmap(int rippleRadius) {
        // The circle is drawn with the default opaque paint. SRC_IN then keeps only the cached
        // pixels inside it. The source and destination rects are the same square around the
        // circle, so pixels stay where they were.
        Bitmap roundRippleBitmap = Bitmap.createBitmap(rippleBitmap.getWidth(), rippleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas temCanvas = new Canvas(roundRippleBitmap);
        Paint temPaint = new Paint();
        Rect rect = new Rect((int) (centerX - rippleRadius), (int) (centerY - rippleRadius), (int) (centerX + rippleRadius), (int) (centerY + rippleRadius));
        temPaint.setAntiAlias(true);
        temCanvas.drawARGB(0, 0, 0, 0);
        temCanvas.drawCircle(centerX, centerY, rippleRadius, temPaint);
        temPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        temCanvas.drawBitmap(rippleBitmap, rect, rect, temPaint);
        return roundRippleBitmap;
    }
   
    /**
     * Walks up the view parents. A null parent or a non-View root throws inside the recursion, and
     * the caller's catch turns that into null.
     */
    private GroupParent findGroupParent(View view) {
		ViewParent parent = view.getParent();
		if (parent instanceof GroupParent) {
			return (GroupParent) parent;
		} else {
			try {
				return findGroupParent((View) parent);
			} catch (Exception e) {
				return null;
			}
		}
	}


    /**
     * Only a direct AdapterView parent is notified, with the position and item id it reports for
     * this view. Its registered listener is invoked by hand because the touch never reaches the
     * list's own click handling.
     */
    private void dispatchItemClick(Boolean isLongClick) {

        ViewParent parent = this.getParent();
        if (parent instanceof AdapterView) {
            AdapterView listView = (AdapterView) this.getParent();

            // 在ListView对应的view position
            int viewPosition = listView.getPositionForView(this);

            // child item对应的id
            long childId = listView.getItemIdAtPosition(viewPosition);
            if (isLongClick) {
                if (listView.getOnItemLongClickListener() != null) {
                    listView.getOnItemLongClickListener().onItemLongClick(listView, this, viewPosition, childId);
                }
            } else {
                if (listView.getOnItemClickListener() != null) {
                    listView.getOnItemClickListener().onItemClick(listView, this, viewPosition, childId);
                }
            }
        }

    }


    /**
     * Only the translation entries are read; scale is tracked separately in the scale field.
     */
    private void refreshMatrixValues(){
        matrix.getValues(matrixValues);
        translateX = matrixValues[2];
        translateY = matrixValues[5];
    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener{

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (scaleTarget != null) {
				
				gestureState = 2;
				
				TinyLog.d("GroupBox", "onScale " + detector.getScaleFactor());
				// Caps each event's change to ±5%. Example: scale 2.95 × 1.05 = 3.0975 exceeds
				// maxScale, so scale becomes 3 and factor 3/2.95 ≈ 1.017, and the matrix matches
				// the clamped scale.
				float factor = (float) Math.min(Math.max(0.95f, detector.getScaleFactor()), 1.05);
				float lastScale = scale;
			   	scale *= factor;

			   	if (scale > maxScale) {
			   		scale = maxScale;
			   		factor = maxScale / lastScale;
			   	} else if (scale < minScale) { 
			   		scale = minScale;
			   		factor = minScale / lastScale;
			   	}

                // Example: viewWidth 1000, scale 2 and borderX 0 give maxOffsetX 1000, the part of
                // the content outside the view.
                maxOffsetX = viewWidth * scale - viewWidth - borderX * 2 * scale;
                maxOffsetY = viewHeight * scale - viewHeight - borderY * 2 * scale;
				
				// 当图片缩小到小于当前view的大小的时候，自动居中, 放大仍然是中心缩放
				if (originalWidth * scale <= viewWidth || originalHeight * scale <= viewHeight) {
                    matrix.postScale(factor, factor, viewWidth / 2, viewHeight / 2);

					if (factor < 1) {
				        matrix.getValues(matrixValues);
				        float x = matrixValues[2];
				        float y = matrixValues[5];

				        if (factor < 1) {
				        	// After zooming out, the axis that still overflows is pulled back
				        	// within [-maxOffset, 0] so no gap opens at an edge.
				        	if (Math.round(originalWidth * scale) < viewWidth) {
				        		if (y < -maxOffsetY) {
				        			matrix.postTranslate(0, -(y + maxOffsetY));
				        		} else if (y > 0) {
				        			matrix.postTranslate(0, -y);
				        		}
				        	} else {
				        		if (x < -maxOffsetX) {
				        			matrix.postTranslate(-(x + maxOffsetX), 0);
				        		} else if (x > 0) {
				        			matrix.postTranslate(-x, 0);
				        		}
				        	}
				        }
					}
				} else {//正常情况，单点放大图片
                    // Larger content zooms around the pinch focus. When shrinking, both axes are
                    // pulled back within bounds.
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				    matrix.getValues(matrixValues);
				    float x = matrixValues[2];
			        float y = matrixValues[5];
			        if (factor < 1) {
			        	if (x < -maxOffsetX) {
			        		matrix.postTranslate(-(x + maxOffsetX), 0);
			        	} else if (x > 0) {
			        		matrix.postTranslate(-x, 0);
			        	}

			    		if (y < -maxOffsetY) {
			    			matrix.postTranslate(0, -(y + maxOffsetY));
			    		} else if (y > 0) {
			    			matrix.postTranslate(0, -y);
			    		}
			        }
				}

                // The matrix only takes effect in dispatchDraw, so a redraw is needed.
                invalidate();
			}
			else {
				return false;
			}
			
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

		}

    }
    
    
	private boolean touchDown = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TinyLog.i("GroupBox", "group class:" + this.element.getAttribute("class") + " "  + event.getAction());
        boolean consumed = false;
		boolean detectedUp = event.getAction() == MotionEvent.ACTION_UP;
		// Inside any GroupParent ancestor the base class handles the event, and none of this
		// view's gesture handling runs.
		if (findGroupParent(this) != null) {
			return super.onTouchEvent(event);
		}

        if (scaleMode == true) {
             TinyLog.i("GroupBox", "scaleMode goRight:" + scrollRight);
            // The pinch goes to the scale detector and the drag (pan) to the gesture detector.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // 如果为放大模式，则调用该Group的父节点的requestDisallowInterceptTouchEvent
            getParent().requestDisallowInterceptTouchEvent(true);
            if (gestureState == 1 && scrollDistance > 10f) {//如果为手势1，且水平方向滑动距离较大，且 在左右边缘滑动
                if ((atLeftEdge == true && atRightEdge == true) ||
                        (atLeftEdge == true && scrollRight == false) ||
                        (atRightEdge == true && scrollRight == true)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            // In zoom mode every event is reported as consumed, so the base class never sees it.
            return true;
        }else if (null != gestureDetector) {
             // The result of onDown decides whether later events of the gesture arrive at all,
             // since a view returning false for ACTION_DOWN gets nothing more.
             consumed = gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
       
        // An up that no listener consumed, such as the end of a drag, still blurs the element and
        // sends touchesEnd with the release point.
        if (!consumed && detectedUp) {
			TinyLog.i("GroupBox", "group detectedUp "  +  this.element.getAttribute("class") );
			element.onblur();	
			V8 v8 = null;
			if (this.element.getContext() != null
					&& this.element.getContext().getCurDocument() != null) {
				v8 = this.element.getContext().getCurDocument().getV8();
			}
			if (v8 != null) {
				V8Object v8object = new V8Object(v8);
				v8object.add("locationX", event.getX() / TinyContext.ratio);
				v8object.add("locationY", event.getY() / TinyContext.ratio);

				this.element.onTouchesEnd(v8object);
				v8object.release();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}
        
        // A cancel always ends the touch for script, even when the gesture detector consumed it.
        if(event.getAction() == MotionEvent.ACTION_CANCEL) {
        	TinyLog.i("GroupBox", "group ACTION_CANCEL");
        	element.onblur();
        	
        	V8 v8 = null;
			if (this.element.getContext() != null
					&& this.element.getContext().getCurDocument() != null) {
				v8 = this.element.getContext().getCurDocument().getV8();
			}
			if (v8 != null) {
				V8Object v8object = new V8Object(v8);
				v8object.add("locationX", event.getX() / TinyContext.ratio);
				v8object.add("locationY", event.getY() / TinyContext.ratio);
				this.element.onTouchesEnd(v8object);
				v8object.release();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
        }
         
        return consumed;
    }



    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {

        	// A tap ends the pan state, so onTouchEvent stops handing swipes to the parent.
        	gestureState = 0;

            TinyLog.i("GroupBox", "onSingleTapUp " + element.getAttribute("class"));
            element.onblur();
			element.onTouchUp();
            // Blur and touch-up are reported before this check, so elements without a click
            // handler still see the press end.
            if (!element.isBindedEvent("click")) {
                return false;
            }
            // pressed is only set by onDown for elements with click or touchesMove bound, and any
            // scroll or fling clears it, so a drag that ends in place does not click.
            if (pressed) {
                element.onclick(ev);
                if (rippleEnabled) {
					// Item-click dispatch to an AdapterView parent only happens when the ripple is
					// enabled.
					beginRipple(ev);
					dispatchItemClick(false);
				}
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            gestureState = 0;

        	TinyLog.i("GroupBox", "onLongPress " + element.getAttribute("class"));
            if (element.isBindedEvent("longPress")) {
                element.onLongPress();
            }
            element.onblur();
            element.onTouchUp();
        }


        @Override
        public boolean onDown(MotionEvent e) {

            // Every down marks the pan state, and touchesBegan is sent before the binding check,
            // so script sees the touch even when the gesture is declined.
            gestureState = 1;
            touchDown = true;

            TinyLog.i("GroupBox", "group onDown "  + element.getAttribute("class"));
            V8 v8 = null;
			if (element.getContext() != null
					&& element.getContext().getCurDocument() != null) {
				v8 = element.getContext().getCurDocument().getV8();
			}

			if (v8 != null && !v8.isReleased()) {
				try {
					V8Object v8object = new V8Object(v8);
					v8object.add("locationX", e.getX() / TinyContext.ratio);
					v8object.add("locationY", e.getY() / TinyContext.ratio);
					element.onTouchesBegan(v8object);
					v8object.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Returning false declines the gesture, so no tap, scroll or fling callbacks follow
			// for this press.
			if (!element.isBindedEvent("click") && !element.isBindedEvent("touchesMove")) {
				return false;
			}
			element.onfocus();
            pressed = true;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (scaleMode == true) {
                pressed = false;

				// Read by onTouchEvent to decide whether the parent may take the swipe;
				// scrollRight is set only while in the pan state.
				scrollDistance = Math.abs(distanceX);
				if(gestureState==1){
					
					if(distanceX>0){
						scrollRight = true;
					} else {
						scrollRight = false;
					}
				}
                
                //(distanceX, distanceY) 代表滑动偏移，向右滑动，distance是负的
                TinyLog.i("GroupBox", "onScroll " + distanceX + "," + distanceY);
                // GestureDetector distances are the previous point minus the current one, so they
                // are negated to move the content with the finger.
                clampTranslate(-distanceX, -distanceY);

                invalidate();
                return true;

            }
			pressed = false;
			if (!element.isBindedEvent("touchesMove")) {
				return false;
			}

			if (element != null) {
				// Distances are truncated to whole pixels before they reach the element.
				element.onscroll((int) distanceX, (int) distanceY, 0, 0, 0);
				V8 v8 = null;
	            if (element.getContext() != null
	                    && element.getContext().getCurDocument() != null) {
	                v8 = element.getContext().getCurDocument().getV8();
	            }
	            if (v8 != null) {
	                V8Object v8object = new V8Object(v8);
	                v8object.add("locationX", e2.getX() / TinyContext.ratio);
					v8object.add("locationY", e2.getY() / TinyContext.ratio);
					element.onTouchesMove(v8object);
					v8object.release();
					// Once script is tracking moves, the parent may not steal the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
	            }
			}
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            pressed = false;
            if (!element.isBindedEvent("fling")) {
                return false;
            }
            if (element != null) {
                // The element receives the total displacement from the first to the last event in
                // pixels, not the fling velocity.
                element.onfling((int) (e2.getX() - e1.getX()), (int) (e2.getY() - e1.getY()));
            }
            return true;
        }
    }

    @Override
    public void addBox(Box child) {
        contentView.addBox(child);
    }

    @Override
    public void addBox(Box child, int index) {
        contentView.addBox(child, index);
    }


    @Override
    public void removeBox(Box child) {
        contentView.removeBox(child);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    	if (scaleMode) {
    		if (matrix != null) {
    			// Applied before the children draw, so all content is drawn zoomed and panned.
    			canvas.setMatrix(matrix);
    		}
    	}
        super.dispatchDraw(canvas);
    }
    
    public void beginRipple(MotionEvent event) {
		startRipple(event.getX(), event.getY());
	}
    
    private void startRipple(float ripCenterX, float ripCenterY) {
		if (!isEnabled() || rippling) {
			return;
		}
		if (!rippleEnabled) {
			return;
		}
		
		if (animationEnabled) {
			this.startAnimation(scaleAnimation);
		}
		// Full size in mode 2, half of it in other modes, less the inset. With useCenter false and
		// mode not 1, the ripple starts at the touch point.
		rippleRadius = Math.max(width, height);
		if (rippleMode != 2) {
			rippleRadius /= 2;
		}
		rippleRadius -= rippleInset;

		
		if (!useCenter && rippleMode != 1) {
			this.centerX = ripCenterX;
			this.centerY = ripCenterY;
		} else {
			this.centerX = getMeasuredWidth() / 2;
			this.centerY = getMeasuredHeight() / 2;
		}
		rippling = true;
		// Mode 1 captures the rendered view once and reuses it for every later ripple.
		if (rippleMode == 1 && rippleBitmap == null) {
            rippleBitmap = getDrawingCache(true);
        }
		invalidate();
	}

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        if (rippling) {
			if (rippleEnabled) {
				canvas.save();
				// Stops once rippleFrame × rippleFrames reaches rippleDuration, i.e. frame 20 with
				// the defaults, resets the counters and redraws once without the ripple.
				if (rippleDuration <= rippleFrame * rippleFrames) {
					rippling = false;
					rippleFrame = 0;
					rippleTotal = -1;
					rippleCount = 0;
					if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
						canvas.restore();
					}
					invalidate();
					return;
				}
				// Schedules the next frame while this one is still being drawn; the drawing speed
				// sets no timing.
				rippleHandler.postDelayed(invalidateTask, rippleFrames);
		
				if (rippleFrame == 0) {
					canvas.save();
				}
	
				// The radius grows linearly with progress rippleFrame × 10 / 200. At frame 5 it is
				// a quarter of rippleRadius. The paint still carries the alpha set at the end of
				// the previous frame.
				canvas.drawCircle(centerX, centerY, rippleRadius
						* ((float) rippleFrame * rippleFrames / rippleDuration),
						ripplePaint);
		
				// 扩散波纹颜色
				ripplePaint.setColor(Color.parseColor("#ffff4444"));
		
				// 第一个颜色为点击背景原图波纹，然后是一个波纹红色颜色
				// 0.4 - 0.6范围内有前后两张图片有透明度的差异
				if (rippleMode == 1 && rippleBitmap != null) {
					// Past 40% progress (frame 9 with the defaults, when 110 ms remain), mode 1
					// draws a growing circular cut of the cached view, sized by frames counted
					// since then over that remaining time.
					if (rippleFrame * rippleFrames / (float) rippleDuration > 0.4F) {
						if (rippleTotal == -1) {
							rippleTotal = rippleDuration
									- rippleFrame * rippleFrames;
						}
	
						rippleCount++;
						Bitmap roundRippleBitmap = createRippleBitmap((int) (rippleRadius * ((float) rippleCount * rippleFrames / rippleTotal)));
						canvas.drawBitmap(roundRippleBitmap, 0, 0, ripplePaint);
						// Each frame's clipped bitmap is freed right after drawing, since a new
						// one is made every frame.
						roundRippleBitmap.recycle();
					}
				}
		
				// 如果是rippleMode == 1且进度超过0.6，透明度随rippleCount渐变
				ripplePaint.setColor(rippleColor);
				// setColor above also replaced the alpha, so it is set again here for the next
				// frame. In mode 2 it falls linearly. Example: frame 5 gives 80 − 80 × 0.25 = 60.
				if (rippleMode == 1) {
					if (rippleFrame * rippleFrames / (float) rippleDuration > 0.6F) {
						ripplePaint.setAlpha((int) (rippleAlpha - rippleAlpha * ((float) rippleCount * rippleFrames / rippleTotal)));
					} else {
						ripplePaint.setAlpha(rippleAlpha);
					}
				} else {
					ripplePaint.setAlpha((int) (rippleAlpha - rippleAlpha * ((float) rippleFrame * rippleFrames / rippleDuration)));
				}
		
				++rippleFrame;
			}
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec sizes rather than the measured size, and resets originalWidth/Height to
        // them on every measure pass.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        originalWidth = viewWidth;
        originalHeight = viewHeight;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	width = w;
		height = h;
		// Rebuilt on every size change so it stays pivoted at the centre. REVERSE with one repeat
		// plays the scale out and then back.
		scaleAnimation = new ScaleAnimation(1, animationScale, 1, animationScale,
				w / 2, h / 2);
		scaleAnimation.setDuration(animationDuration);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(1);
	}

}
