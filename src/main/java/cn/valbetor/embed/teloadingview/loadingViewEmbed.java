/*
 * Draws a loading indicator that first scales up from its centre over 250 ms, then on each draw
 * pass paints a white ring. Once the scale-up has ended, it also paints a yellow arc that advances
 * a little per frame, followed by a centre image that grows. Inside the animationOver block every
 * branch calls invalidate(), so frames keep coming and the cycle restarts after a full turn.
 * dispatchDraw both reads and advances the angle and image-width fields.
 */
package cn.valbetor.embed.teloadingview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import vn.cimbbank.octo.R;

public class loadingViewEmbed extends cn.valbetor.tiny.ui.embed.Embed{
	/**
	 * Set only by the scale animation's end callback; until then dispatchDraw paints just the
	 * ring.
	 */
	private boolean animationOver;	//缩放动画是否结束
	/**
	 * Side of the square the centre image is drawn at, in pixels; it grows 3 per frame late in
	 * each cycle and is reset to 0 when a cycle ends.
	 */
	private float defaultCommonDrawableWidth;	//中心图片的绘制宽度
	public loadingViewEmbed(Context context, TmlElement element) {
		super(context, element);
		scaleAnimation2.setDuration(250);
    	scaleAnimation2.setFillAfter(true);
    	scaleAnimation2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The arc starts only after the scale-up finishes; this invalidate() triggers the
				// first arc frame, after which dispatchDraw keeps requesting frames itself.
				animationOver = true;
				invalidate();
			}
		});
		this.startAnimation(scaleAnimation2);
		invalidate();
	}
	 public Paint circle;
	 public Paint arc1paint;
	 public Paint paint2,paint3;
	 public Canvas canvas;
	 public float width;
	 public float height;
	 public float strokeWidth = 20f;
	 /**
	  * In canvas angles 0 points to 3 o'clock and positive sweeps run clockwise, so -90 starts the
	  * arc at 12 o'clock.
	  */
	 public float startAngle = -90f;
	 public float angleOffset = 2f;
	 float endDegree;
	 Drawable mCompleteDrawable = getResources().getDrawable(R.drawable.loading);
	 ScaleAnimation scaleAnimation;
	 /**
	  * Scales from 0 to full size on both axes, pivoting on the view's own centre (0.5, 0.5
	  * relative to itself).
	  */
	 ScaleAnimation	scaleAnimation2 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f); // 初始化缩放动画实例
	/**
	   * 设置画笔
	   */
	  public Paint setPaint(String color,float width){
	    // Builds an anti-aliased, outline-only paint; a width of 0, as paint2 uses, gives a
	    // hairline stroke.
	    Paint p = new Paint();
	    p.setAntiAlias(true); //抗锯齿
	    p.setColor(Color.parseColor(color));
	    p.setStrokeWidth(width);
	    p.setStyle(Paint.Style.STROKE);//空心
	    return p;
	  }
	  ObjectAnimator oa;
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Seeds the image size at half the width recorded by the last dispatchDraw, so the first
		// cycle's image grows from there rather than from 0.
		defaultCommonDrawableWidth = (int)(width*0.5);
	}
	public void setPic(Canvas canvas){
			// Sizes the image to 34% of each dimension and shifts the canvas so that box is
			// centred.
			mCompleteDrawable.setBounds(0, 0, (int)(width*0.34), (int)(height*0.34));
			canvas.translate((float)(width/2-(width*0.34/2)), (float)(height/2-(height*0.34/2)));
			mCompleteDrawable.draw(canvas);
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();
		// Example: a 300 px wide view gets a 12 px stroke, and the ring radius is height/2 minus
		// 12, keeping the stroke inside the bounds.
		strokeWidth = (float)(width * 0.04);
		circle = setPaint("#ffffff", strokeWidth);
		arc1paint= setPaint("#FFD800", strokeWidth);
		paint2 = setPaint("#FFFFFF", 0);
		this.canvas = canvas;
		float r 	 = height/2-strokeWidth;
		canvas      . drawCircle(width/2,height/2,r, circle);
		
		if(animationOver){
			Path path1 = new Path();
			// The sweep passed is endDegree+4, so each frame the arc's start moves 2 degrees while
			// its end moves 6.
			path1.addArc(new RectF(width/2-r,strokeWidth,width/2+r,height-strokeWidth),startAngle+angleOffset,endDegree+angleOffset*2);
			canvas.drawPath(path1, arc1paint);		
			startAngle =startAngle+angleOffset;
			endDegree = endDegree + angleOffset*2;
			// The tested gap grows by 2 per frame (endDegree +4, startAngle +2). From -90 and 0
			// the first check sees 90, so about 45 frames pass before the image phase at 180 and
			// another 90 before the reset at 360.
			if((endDegree-startAngle-angleOffset)<180){
				invalidate();
			} else if((endDegree-startAngle-angleOffset)<360){
					// Grows the image 3 px per frame until it reaches 52% of the width (0.4 ×
					// 1.3), then holds it; a 300 px view caps at 156 px.
					if(defaultCommonDrawableWidth<(width*0.4*1.3)){
				    	mCompleteDrawable = getResources().getDrawable(R.drawable.loading);
				    	defaultCommonDrawableWidth = (int) Math.min(defaultCommonDrawableWidth+3, width);
				    	mCompleteDrawable.setBounds(0,0,(int)defaultCommonDrawableWidth, (int)defaultCommonDrawableWidth);
				    	canvas.translate(this.getMeasuredWidth()/2-defaultCommonDrawableWidth/2, this.getMeasuredWidth()/2-defaultCommonDrawableWidth/2);
				    	mCompleteDrawable.draw(canvas);
					}else{
				    	mCompleteDrawable = getResources().getDrawable(R.drawable.loading);
				    	defaultCommonDrawableWidth = (float) (width*0.4*1.3);
				    	mCompleteDrawable.setBounds(0,0,(int)defaultCommonDrawableWidth, (int)defaultCommonDrawableWidth);
				    	canvas.translate(this.getMeasuredWidth()/2-defaultCommonDrawableWidth/2, this.getMeasuredWidth()/2-defaultCommonDrawableWidth/2);
				    	mCompleteDrawable.draw(canvas);
					}
				invalidate();
			}else{
					// Restoring the initial values starts the next cycle with a fresh arc and an
					// image size of 0.
					startAngle= -90;
					endDegree = 0;
					defaultCommonDrawableWidth = 0;
				invalidate();
			}
		}
	}
	
}
