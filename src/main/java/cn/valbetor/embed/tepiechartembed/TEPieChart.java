/*
 * Draws one pie slice and its label. Layout fixes the centre, and adjust() derives a square
 * bounding box and pieRadius from it. arcTextXY() then places the label anchor on the slice's
 * middle angle, and getArea() picks the quadrant that restores the anchor's signs. Both angles are
 * scaled by the static currentValue, which all instances share. While it is below 1, each draw
 * paints only the slice and requests another frame.
 */
package cn.valbetor.embed.tepiechartembed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.valbetor.tool.tool;

public class TEPieChart extends View {
	 String 	color 				= "#ff0000";
	 String 	title 				= "区域1";
	 boolean 	showTitle 			= true;//是否显示标题，默认显示
	 boolean 	showValue 			= true;
	 boolean 	showCenter 			= true;//是否显示中心
	 String 	centerTitle 		= "中心标题";//中心标题内容
	 float 		centerRadius 		= 0;//中心圆的大小
	 String 	percent 			= "0%";//占比
	 String 	valueText 			= "";
	 float 		valueTextSize 		= tool.getNativeSize(13);
	 String 	valueTextColor 		= "#000000";
	 boolean 	showPercent 		= true;
	 boolean 	hasLable;	//标签
	 /**
	  * The default 280 with a 50 sweep spans from just past 12 o'clock to 2 o'clock, since canvas
	  * angles start at 3 o'clock and run clockwise.
	  */
	 float 		startDegree 		= 280f;//开始的角度和扫过的角度
	 float 		addDegree 			= 50f;
	 Paint 		paintSec,paintTxt;
	 float 		pieRadius 			= 0f;
	 float 		midLineAngle;
	 /**
	  * Fraction of the square's side the pie keeps when labels are shown; the remaining 40% by
	  * default is margin split between both sides.
	  */
	 float 		coef 				= 0.6f;
	 float 		centerX,centerY,width,height;
	 /**
	  * Static, so one progress value scales the start and sweep of every instance at once.
	  */
	 static float currentValue;
	 float 		left,top,right,bottom;//绘制扇形所用矩形的坐标
	public TEPieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	public TEPieChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}
	private void initPaints() {
		paintSec = new Paint();
		paintSec.setAntiAlias(true);
		paintSec.setColor(Color.parseColor(color));
		paintTxt = new Paint();
		paintTxt.setStyle(Paint.Style.FILL);
		paintTxt.setColor(Color.parseColor(valueTextColor));
		paintTxt.setTextSize(valueTextSize);
	}
	public TEPieChart(Context context,boolean hasLable,String color,float startDegree,float addDegree,String percent,String title,boolean showTitle, boolean showValue, String valueText, float valueTextSize, String valueTextColor) {
		super(context);
		this.hasLable 		 = hasLable;
		this.color 			 = color;
		this.startDegree 	 = startDegree;
		this.addDegree 		 = addDegree;
		this.percent 		 = percent;
		this.title 			 = title;
		this.showTitle 		 = showTitle;
		this.showValue 		 = showValue;
		this.valueText 		 = valueText;
		this.valueTextSize   = valueTextSize;
		this.valueTextColor  = valueTextColor;
		initPaints();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		// A measured height of 0 falls back to a square, width by width.
		if (height==0) {
			setMeasuredDimension(width,width);
		}
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		width = getMeasuredWidth();
		// Same fallback as onMeasure, so the centre lands on the square's middle even when the
		// height stays 0.
		height = getMeasuredHeight()==0?width:getMeasuredHeight();
		centerX = width / 2;
		centerY = height / 2;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF rectF = getRectF();
		paintSec.setStyle(Paint.Style.FILL);
		// At currentValue 0.5 the default slice starts at 140 and sweeps 25 degrees; both grow
		// together toward their set values.
		canvas.drawArc(rectF, this.startDegree*currentValue, this.addDegree*currentValue, true, paintSec);
		Rect rectTitle = new Rect();
		Rect rectValue = new Rect();
		if (showTitle)
			paintTxt.getTextBounds(title, 0, title.length(), rectTitle);
		if (showPercent){
			paintTxt.getTextBounds(percent, 0, percent.length(), rectValue);
		}else{
			paintTxt.getTextBounds(valueText, 0, valueText.length(), rectValue);
		}
		float endX = 0f;
		float endY = 0f;
		float textX = 0f;
		float textY = 0f;
		// Needs the pieRadius that adjust() set inside getRectF(). It runs before getArea()
		// normalizes startDegree, but cos and sin repeat every 360 degrees, so the result is the
		// same.
		float[] arcTextXY = arcTextXY();
		// Screen y grows downward, so quadrant 1 is lower right and adds both offsets, and the
		// other cases flip x, y or both. The end point sits at three quarters of pieRadius and the
		// text point halfway to it.
		switch (getArea()) {
		case 1:{
			endX 	= this.centerX + arcTextXY[0];
			endY 	= this.centerY + arcTextXY[1];
			textX 	= this.centerX + arcTextXY[0] / 2;
			textY 	= this.centerY + arcTextXY[1] / 2;
			break;}
		case 2:{
			endX 	= this.centerX - arcTextXY[0];
			endY 	= this.centerY + arcTextXY[1];
			textX 	= this.centerX - arcTextXY[0] / 2;
			textY 	= this.centerY + arcTextXY[1] / 2;
			break;}
		case 3:{
			endX 	= this.centerX - arcTextXY[0];
			endY 	= this.centerY - arcTextXY[1];
			textX 	= this.centerX - arcTextXY[0] / 2;
			textY 	= this.centerY - arcTextXY[1] / 2;
			break;}
		case 4:{
			endX 	= this.centerX + arcTextXY[0];
			endY 	= this.centerY - arcTextXY[1];
			textX 	= this.centerX + arcTextXY[0] / 2;
			textY 	= this.centerY - arcTextXY[1] / 2;
			break;}
		}
		if (currentValue < 1f) {
			invalidate();
		}else {
			float spaceHeight = rectValue.height() / 6;
			if(hasLable){
				paintTxt.setColor(Color.parseColor(valueTextColor));
				if(showTitle){ //标签标题
					canvas.drawText(title, endX < centerX ? endX - rectTitle.width()-30 :endX+30, endY+rectTitle.height()/2, paintTxt);
				}
				// The slice paint is reused for the leader line; the next pass sets it back to
				// FILL before drawing the slice.
				paintSec.setStyle(Paint.Style.STROKE);
				paintSec.setStrokeWidth(tool.getNativeSize(1));
				Path path = new Path();
				path.moveTo(centerX, centerY);
				path.lineTo(endX, endY);
				// Draws a leader from the centre to the end point, then a 20 px horizontal stub
				// pointing away from the centre.
				path.lineTo(endX < centerX ? endX - 20 : endX + 20, endY);
				canvas.drawPath(path,paintSec);
				//画占比
				if(showPercent){
					canvas.drawText(percent, textX-rectValue.width() / 2,textY+rectValue.height() / 2, paintTxt);
				}
			}else{
				if(showTitle){ //标签标题
					// Without labels the title sits just above the end point and the value text
					// just below it, both centred horizontally.
					canvas.drawText(title, endX - rectTitle.width() / 2, endY - spaceHeight, paintTxt);
				}
				//画占比
				if(showPercent){
					canvas.drawText(percent, endX - rectValue.width()/ 2,endY + rectValue.height() + spaceHeight, paintTxt);
				}else {
					canvas.drawText(valueText, endX - rectValue.width()/ 2,endY + rectValue.height() + spaceHeight, paintTxt);
				}
			}
		}
	}
	/**
	 * 获取扇形的绘制区域
	 */
	public RectF getRectF(){
		adjust();
		RectF rectF = new RectF();
		//left, top right bottom
		rectF.set(left, top, right, bottom);
		return rectF;
	}
	/**
	 * Example: 400×300 without labels gives box 50,0 to 350,300 and radius 150. With labels each
	 * side is inset by 60, giving 110,60 to 290,240. pieRadius stays 150, so the anchor at 112.5
	 * falls outside the 90-radius slice.
	 */
	public void adjust(){
		if (!hasLable) {					//无标签
			if (width > height) {			//判断宽度是否大于高度
				left 		= centerX - centerY;
				top 		= 0;
				right 		= centerX + centerY;
				bottom 		= height;
				pieRadius 	= centerY;
			}else {
				left 		= 0;
				top 		= centerY - centerX;
				right 		= width;
				bottom 		= centerY + centerX;
				pieRadius 	= centerX;
			}
		}else {
			if (width > height) {
				left 		= centerX - centerY + height * (1 - coef) / 2;
				top 		= height*(1-coef)/2;
				right 		= centerX + centerY - height * (1 - coef) / 2;
				bottom 		= height - height * (1 - coef) / 2;
				pieRadius 	= centerY;
			}else {
				left 		= width*(1-coef)/2;
				top 		= centerY - centerX + width * (1 - coef) / 2;
				right 		=  width-width*(1-coef)/2;
				bottom 		= centerY + centerX -  width * (1 - coef) / 2;
				pieRadius 	= centerX;
			}
		}
	}
	/**
	 * 获取弧形中间标签相对圆心的X和Y偏移量（绝对值）
	 */
	public float[] arcTextXY() {
		// With the defaults the middle is 305 degrees; for pieRadius 100 the anchor is 75 px out,
		// about 43 across and 61 up, returned as absolute values.
		midLineAngle = this.addDegree / 2 + this.startDegree;
		float px = pieRadius * 3 / 4;
		float x = px * (float) Math.cos(Math.toRadians(midLineAngle));
		float y = px * (float) Math.sin(Math.toRadians(midLineAngle));
		float array[] = new float[2];
		array[0] = Math.abs(x);
		array[1] = Math.abs(y);
		return array;
	}
	/*
	 * 判断弧的哪个区域
	 * 3 4 
	 * ------
	 * 2 1
	 */
	public int getArea() {
		int area = 0;
		// Java % keeps the dividend's sign, so negative angles get 360 added. For example, -30
		// becomes 330. This writes back to the field, so startDegree stays normalized for later
		// draws. An exact -360 gives 360, which the mid-angle wrap below brings back into range.
		if (startDegree >= 0) {
			startDegree = startDegree % 360;
		}else {
			startDegree = startDegree % 360 +  360;
		}
		// The mid-angle is wrapped to 360, so start plus half the sweep past 360 maps back into 0 to 360.
		float sweepAndStart = (startDegree + addDegree / 2) % 360;
		// The default 305 falls in 270 to 360, area 4 (upper right). A negative mid-angle, which a
		// negative addDegree can give, matches no range, so area stays 0 and onDraw keeps the
		// label points at 0,0.
		if (sweepAndStart >= 0 && sweepAndStart < 90) {
			area = 1;
		}else if (sweepAndStart >= 90 && sweepAndStart < 180) {
			area = 2;
		}else if (sweepAndStart >= 180 && sweepAndStart < 270) {
			area = 3;
		}else if (sweepAndStart >= 270 && sweepAndStart < 360) {
			area = 4;
		}
		return area;
	}
}
