/*
 * Draws a ring chart: a full background circle, then a progress arc from the top whose sweep is
 * the value's share of the min–max range, then one or two lines of centred text. onLayout caches
 * the size and centre, and onDraw uses them to fit the ring into the shorter side. Setters only
 * store fields, so callers must invalidate, except through setAnimateValue. animation() drives
 * animateValue from 0 to 1, and while the animation flag is on and the run is unfinished, each
 * onDraw asks for another frame.
 */
package cn.valbetor.embed.tecirclechartembed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tool.tool;

public class TECircleChart extends View {


	// 控件宽度
	float width;
	// 圆中心点坐标X
	float centerX;
	// 控件高度
	float height;
	// 圆中心点坐标Y
	float centerY;

	Paint paint;

	/**
	 * When true, onDraw keeps invalidating itself until the animator sets isAnimationEnd, so the
	 * scaled sweep is redrawn every frame.
	 */
	boolean animation = false;

	public void setAnimation(boolean animation) {
		this.animation = animation;
	}

	/**
	 * Milliseconds, handed to ValueAnimator.setDuration when animation() starts.
	 */
	long duration = 2000;

	public void setDuration(long duration) {
		this.duration = duration;
	}

	// 底环颜色
	String circleColor = "#aaaaaa";
	// 进度环颜色
	String arcColor = "#ff0000";

	/**
	 * Colour strings are not checked here; Color.parseColor in onDraw throws
	 * IllegalArgumentException on an unparseable string, so a bad colour fails at draw time.
	 */
	public void setCircleColor(String circleColor) {
		this.circleColor = circleColor;
	}

	public void setArcColor(String arcColor) {
		this.arcColor = arcColor;
	}

	// 底环宽度
	float circleWidth = tool.getNativeSize(10);
	// 进度环宽度
	float arcWidth = tool.getNativeSize(10);;

	public void setCircleWidth(float circleWidth) {
		this.circleWidth = circleWidth;
	}

	public void setArcWidth(float arcWidth) {
		this.arcWidth = arcWidth;
	}

	// 进度环底环的数值范围和当前值
	float minValue = 0;
	/**
	 * getCurrentPercent maps value linearly over this range; with min 0 and max 20, a value of 5
	 * gives 0.25, a 90 degree sweep, and values outside the range give negative or over-360
	 * sweeps.
	 */
	float maxValue = 20;
	float value = 0;

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public void setValue(float value) {
		this.value = value;
	}

	// 进度环文字
	String text = "圆形插件";

	public void setText(String text) {
		this.text = text;
	}

	// 进度环文字字号
	float textSize = tool.getNativeSize(13);

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	// 进度环文字颜色
	String textColor = "#000000";
	// 进度环文字是否加粗
	boolean textBold = false;

	// 进度环第二行文字
	String text2 = "";

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public void setText2Color(String text2Color) {
		this.text2Color = text2Color;
	}

	public void setText2Size(float text2Size) {
		this.text2Size = text2Size;
	}

	float text2Size = tool.getNativeSize(13);
	// 第二行文字颜色
	String text2Color = "#000000";
	// 第二行文字是否加粗
	boolean text2Bold = false;
	// 动画执行完毕标识
	boolean isAnimationEnd = false;

	public boolean isAnimation() {
		return animation;
	}

	public TECircleChart(Context context) {
		super(context);
		init();
	}

	public TECircleChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TECircleChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public long getDuration() {
		return duration;
	}

	public float getMinValue() {
		return minValue;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public float getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	public String getText2() {
		return text2;
	}

	public void setText2Bold(boolean text2Bold) {
		this.text2Bold = text2Bold;
	}

	public void setTextBold(boolean textBold) {
		this.textBold = textBold;
	}

	/**
	 * Starts at 1, so without an animation run the arc shows the full value at once.
	 */
	float animateValue = 1;

	/**
	 * Unlike the other setters, this one invalidates itself.
	 */
	public void setAnimateValue(float value) {
		animateValue = value;
		this.invalidate();
	}

	/*
	 * 控制高宽一致的重写方法
	 * 
	 * @see
	 * android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		// If no height is measured, the width is used for both sides, so the ring gets a square
		// area.
		if (height == 0) {
			setMeasuredDimension(width, width);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cached as floats for onDraw; an odd width such as 201 gives a centre of 100.5.
		width = getMeasuredWidth();
		centerX = width / 2;
		height = getMeasuredHeight();
		centerY = height / 2;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float radius = 0;
		float l = 0;
		float t = 0;
		float r = 0;
		float b = 0;
		// The ring fits the shorter side, inset by half the thicker stroke so the stroke stays
		// inside. Example: width 200, height 300, both strokes 10: radius 95, oval 5..195 across
		// and 55..245 down.
		if (centerY > centerX) {
			if (arcWidth >= circleWidth) {
				radius = centerX - (arcWidth / 2);
				l = 0 + arcWidth / 2;
				r = width - (arcWidth / 2);
				t = centerY - radius;
				b = centerY + radius;
			} else {
				// When the background stroke is thicker, the inset is the full circleWidth; width
				// 200 with circleWidth 20 gives radius 80, oval 20..180.
				radius = centerX - circleWidth;
				l = circleWidth;
				r = centerX + radius;
				t = centerY - radius;
				b = centerY + radius;
			}
		} else {
			// Strict comparison: equal stroke widths fall to the else branch.
			if (arcWidth > circleWidth) {
				radius = centerY - (arcWidth / 2);
				r = centerX + radius;
				l = centerX - radius;
				t = 0 + arcWidth / 2;
				b = height - (arcWidth / 2);
			} else {
				radius = centerY - (circleWidth / 2);
				l = centerX - radius;
				r = centerX + radius;
				// This reduces to circleWidth / 2; with height 200 and both strokes 10, the radius
				// is 95 and the oval runs from 5 to 195.
				t = 0 + arcWidth / 2 + (circleWidth - arcWidth) / 2;
				b = height - arcWidth / 2 - (circleWidth - arcWidth) / 2;
			}
		}

		// 绘制圆形底环
		paint.setColor(Color.parseColor(circleColor));
		paint.setStrokeWidth(circleWidth);
		paint.setStyle(Paint.Style.STROKE);
		// Drawn first, so the progress arc paints over it.
		canvas.drawCircle(centerX, centerY, radius, paint);

		// 绘制进度环
		paint.setColor(Color.parseColor(arcColor));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(arcWidth);
		RectF oval = new RectF();
		oval.set(l, t, r, b);
		// A start of -90 degrees is twelve o'clock and a positive sweep runs clockwise; useCenter
		// false strokes only the arc.
		canvas.drawArc(oval, -90, getCurrentPercent() * 360, false, paint); // 根据进度画圆弧

		// 绘制文字
		Rect mBounds1 = new Rect();
		// mBounds1 is measured at textSize before the paint size changes; text must not be null,
		// since its length is read.
		Rect mBounds2 = new Rect();
		paint.setTextSize(textSize);
		paint.setColor(Color.parseColor(textColor));
		paint.setStyle(Paint.Style.FILL);
		paint.getTextBounds(text, 0, text.length(), mBounds1);
		if (!(text2 == null) && !text2.equals("")) {
			float textOffset = tool.getNativeSize(3);
			float f1 = 0;
			float f2 = 0;
			// 上中
			paint.setTextSize(text2Size);
			paint.getTextBounds(text2, 0, text2.length(), mBounds2);
			f1 = centerX - mBounds1.width() / 2;
			// These are baselines. The first line sits above centre and the second below, each
			// pushed out by getNativeSize(3). Bounds are ints, so the half-difference uses integer
			// division.
			f2 = centerY - ((mBounds2.height() - mBounds1.height()) / 2)
					- textOffset;
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface
					.defaultFromStyle(textBold ? Typeface.BOLD : Typeface.NORMAL));
			canvas.drawText(text, f1, f2, paint);

			// 下中
			f1 = centerX - mBounds2.width() / 2;
			f2 = centerY + mBounds2.height()
					- ((mBounds2.height() - mBounds1.height()) / 2)
					+ textOffset;
			paint.setTextSize(text2Size);
			paint.setColor(Color.parseColor(text2Color));
			paint.setTypeface(Typeface
					.defaultFromStyle(text2Bold ? Typeface.BOLD : Typeface.NORMAL));
			canvas.drawText(text2, f1, f2, paint);
		} else {
			// 正中
			float f1 = centerX - mBounds1.width() / 2;
			// The baseline at centre plus half the text height centres the single line vertically.
			float f2 = centerY + mBounds1.height() / 2;
			paint.setTypeface(Typeface
					.defaultFromStyle(textBold ? Typeface.BOLD : Typeface.NORMAL));
			canvas.drawText(text, f1, f2, paint);
		}
		// The update listener does not redraw, so this self-invalidation is what shows the frames;
		// it stops once isAnimationEnd is set.
		if (!isAnimationEnd && animation) {
			this.invalidate();
		}
	}

	public void init() {
		// One Paint is reused for every shape and line. onDraw sets colour, style, size and
		// typeface before each use, because each of these persists between draws.
		paint = new Paint();
		paint.setAntiAlias(true); // 消除锯齿
	}

	public void animation() {
		// Clearing the flag lets onDraw resume its redraw loop for the new run.
		isAnimationEnd = false;
		ValueAnimator va = ValueAnimator.ofFloat(0, 1);
		va.setInterpolator(new DecelerateInterpolator());
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animateValue = (Float) animation.getAnimatedValue();
				// The animator's last frame reports exactly 1, which ends the loop in onDraw.
				if (animateValue == 1) {
					isAnimationEnd = true;
				}
			}
		});
		va.setDuration(duration).start();
		// This starts the first frame; onDraw then keeps invalidating while animation is on.
		this.invalidate();
	}

	public float getCurrentPercent() {
		// Example: animateValue 0.5, min 0, max 20, value 10 gives 0.5 × 10 / 20 = 0.25, a 90
		// degree sweep.
		return animateValue * (this.value - minValue) / (maxValue - minValue);
	}

}
