/*
 * Draws a grouped bar chart inside an Embed view, with vertical bars when direction is "x" and
 * horizontal bars for any other direction. Settings arrive through the two setParam overloads. A
 * "data" load parses each series into a Bar, tracks the value range and the label extremes, builds
 * the value-axis tick labels, then requests layout and starts the grow animation. onLayout turns
 * the measured size and label widths into margins and per-category lengths, and dispatchDraw reads
 * those shared fields to draw labels, bars scaled by currentXY and the axis lines. Options should
 * come before data, because direction, type and doubleAxis steer how data is parsed.
 */
package cn.valbetor.embed.tebarchartembed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tool.tool;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TEBarChartEmbed extends Embed 
{
	public TEBarChartEmbed(Context context, TmlElement element)
	{
		super(context, element);
		paint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
	}
	public void setDirection(String direction){
		this.direction = direction;
		
	}
	/**
	 * Fills slot i of one series and updates the shared range: commas are stripped before parsing,
	 * so "1,234" counts as 1234, and an empty value becomes "0". min restarts at the first item of
	 * every series, so after a load it covers only the last series.
	 */
	public void init(V8Object value,int i,Bar bar)
	{
		coordinateX[i] = tool.isParamInvaild("title", value, "标题");
		bar.data[i] = tool.isParamInvaild("value", value, "0");
		if(value.contains("color"))
		{
			bar.colors[i] = value.getString("color");
		}
		if(bar.data[i].equals(""))
		{
			bar.data[i] = "0";
		}
		if(i==0)
		{
			min = Float.parseFloat(bar.data[0].replace(",", ""));
		}
		else
		{
			if(min > Float.parseFloat(bar.data[i].replace(",", "")))
			{
				min = Float.parseFloat(bar.data[i].replace(",", ""));
			}
		}
		// max is reset at each data load, so it only grows across the bars of that load.
		if(max < Float.parseFloat(bar.data[i].replace(",", "")))
		{
			max = Float.parseFloat(bar.data[i].replace(",", ""));
		}
		// An all-zero series leaves max at 1, which keeps Math.log10 in getCoordinateY finite.
		if(max == 0)
		{
			max = 1;
		}
		// For horizontal bars the category labels sit in the left margin, so the longest and
		// shortest titles by character count are kept for sizing that margin in onLayout.
		if(!direction.equals("x"))
		{
			if(coordinateX[i].length() > longest.length())
			{
				longest = coordinateX[i];
			}
			if(shortest.equals("") || coordinateX[i].length() < shortest.length())
			{
				shortest = coordinateX[i];
			}
		}
	}
	/**
	 * Used for percent series: it keeps title and value and touches neither min nor max, since
	 * percent values are drawn against a fixed 0..100 scale.
	 */
	public void initPer(V8Object value,int i,Bar bar)
	{
		coordinateX[i] = tool.isParamInvaild("title", value, "标题");
		bar.data[i] = tool.isParamInvaildPer("value", value, "值");
		if(!direction.equals("x"))
		{
			if(coordinateX[i].length() > longest.length())
			{
				longest = coordinateX[i];
			}
			if(shortest.equals("") || coordinateX[i].length() < shortest.length())
			{
				shortest = coordinateX[i];
			}
		}
	}
	/**
	 * Derives the plot geometry from the measured size. lengthY is negative because bars grow
	 * toward negative canvas y, and space (width/15) is the outer margin.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		Paint p = new Paint();
		p.setTextSize(tool.getNativeSize(13));
		longestRect = getTextRect(longest,p);
		shortestRect = getTextRect(shortest,p);
		Rect unitRect = getTextRect(unit,p);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		float left1 = 0;
		float left2 = 0;
		space = width/15;
		if(direction.equals("x"))
		{
			// Inside this branch the unit-width term is always zero, because direction is "x"
			// here.
			left1 = longestRect.width()+longestRect.height()/2+ (direction.equals("x")||showUnit==false?0:unitRect.width());
			// When the unit is shown, twice the label height is taken off the top so the unit text
			// fits above the axis.
			left2 = -height+space+space+(showUnit?longestRect.height()*2:0);
			lengthX = width-space-left1;
			lengthY = left2; 
			eachXLength = lengthX/maxLength;
			eachYLength = lengthY/coordinateY.length;
		}
		else
		{
			// Picks the left label column width. Example: longest 120 and shortest 40 gives 60
			// through the first case, so long titles wrap in half the width. When the shortest is
			// wider than half, a longest of at most native 50 is used whole, and otherwise the two
			// widths are averaged.
			if (shortestRect.width() <= longestRect.width()/2)
			{
				translateX = longestRect.width()/2;
			}
			else if (longestRect.width() <= tool.getNativeSize(50))
			{
				translateX = longestRect.width();
			}
			else
			{
				translateX = (longestRect.width()+shortestRect.width())/2;
			}
			left1 = translateX+(showUnit?unitRect.width():0);
			left2 = -height+space+space;
			// The second axis labels need an extra margin at the bottom.
			if(doubleAxis)
			{
				left2+=space;
			}
			lengthX = width-space-left1;
			lengthY = left2; 
			// For horizontal bars each category row is a negative step of lengthY/maxLength, so
			// rows run downward from the top margin.
			eachYLength = lengthY/maxLength;
		}
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		paint.setColor(Color.parseColor("#858585"));
		paint.setTextSize(tool.getNativeSize(13));
		if(direction.equals("x"))
		{
			// Percent charts never set longest from the ticks, so the left margin comes from the
			// width of the last tick label.
			if(type==Type.PERCENT){
				Rect lw = getTextRect(coordinateY[coordinateY.length-1],paint);
				canvas.translate(lw.width()+lw.height()/2, height-space);
			}else{
				canvas.translate(longestRect.width()+longestRect.height()/2, height-space);
			}
			barLength = eachXLength - spacing;
			for (int i = 0; i < coordinateX.length; i++) {
				Rect rect = getTextRect(coordinateX[i], paint);
				// Centres each category label under its slot: slot i starts at i*eachXLength, and
				// the bars start after the leading spacing.
				float x = barLength/2+i*eachXLength+spacing;
				String str1 = "" + coordinateX[i];
				canvas.drawText(str1, x-rect.width()/2, rect.height()*3/2, paint);
			}
			float y = 0;
			for (int i = 0; i < coordinateY.length; i++) {
				Rect rect = getTextRect(coordinateY[i], paint);
				// eachYLength is negative, so each tick label is placed one step higher than the
				// last.
				y+=eachYLength;
				canvas.drawText(coordinateY[i], -(rect.width()+rect.height()/2), rect.height()/2+y, paint);
				if(i==0)
				{
					canvas.drawText("0", -(rect.width()+rect.height()/2), rect.height()/2, paint);
				}
			}
			paint.setStyle(Paint.Style.FILL);
			barLengthEach = barLength/barList.size();
			for (int j = 0; j < barList.size(); j++) {
				Bar barArticle = barList.get(j);
				float[] str = new float[barArticle.data.length];
				for (int i = 0; i < barArticle.data.length; i++) {
					if(type==Type.PERCENT){
						str[i] = getCoordinatePer(Float.parseFloat(barArticle.data[i].replace(",", "")), lengthY);
					}else{
						str[i] = getCoordinate(Float.parseFloat(barArticle.data[i].replace(",", "")),lengthY);
					}
					// Splits slot i into side-by-side series bars. Example: eachXLength 60,
					// spacing 10 and two series give barLengthEach 25, so series 0 covers 10..35
					// and series 1 covers 35..60. endX works out to startX+barLengthEach.
					float startX = i*eachXLength+spacing+j*barLengthEach;
					float endX = (i+1)*eachXLength - (barList.size()-1-j)*barLengthEach;
					Rect rect = getTextRect(""+barArticle.data[i], paint);
					if(showValue)
					{
						paint.setColor(Color.parseColor(valueTextColor));
						paint.setTextSize(valueTextSize);
						// A value whose text is exactly "0" gets no label.
						if(!barArticle.data[i].equals("0"))
						{
							canvas.drawText(""+barArticle.data[i],0,(""+barArticle.data[i]).length(),startX+barLengthEach/2-rect.width()/2,str[i]*currentXY-rect.height(),paint);
						}
					}
					if(barArticle.colors[i]!=null)
					{
						paint.setColor(Color.parseColor(barArticle.colors[i]));
					}
					else
					{
						paint.setColor(Color.parseColor(barArticle.barColor));
					}
					// Bar height is scaled by the animation progress currentXY, so bars grow up
					// from the baseline at y=0.
					canvas.drawRect(startX,str[i]*currentXY,endX,0,paint);
				}
			}
			paint.setStrokeWidth(3);
			paint.setColor(Color.parseColor("#5A5A5A"));
			canvas.drawLine(0, 0, lengthX, 0, paint);
			if(showUnit)
			{
				paint.setTextSize(tool.getNativeSize(13));
				Rect unitRect = getTextRect(unit, paint);
				String str = unit;
				canvas.drawText(str, 0,str.length(), -unitRect.width()/2,lengthY-unitRect.height()*2+(unitRect.height()*2/3)/2,paint);
				canvas.drawLine(0, 0, 0, lengthY-unitRect.height(),paint);
			}
			else
			{
				canvas.drawLine(0, 0, 0, lengthY,paint);
			}
		}
		else
		{
			textPaint.setColor(Color.parseColor("#858585"));
			textPaint.setTextSize(tool.getNativeSize(10));
			// Origin moves to the top of the plot, just right of the label column. The value ticks
			// run along x above the plot, and category rows run downward.
			canvas.translate(translateX, space);
			barLength = eachYLength - spacing;
			Rect rect_0 = getTextRect(unit, paint);
			eachXLength = lengthX/coordinateY.length;
			Rect rect = getTextRect("0",paint);
			canvas.drawText("0", 0-rect.width()/2, -rect.height(), paint);
			for (int i = 0; i < coordinateY.length; i++) {
				rect = getTextRect(coordinateY[i], paint);
				float x = (i+1)*eachXLength;
				String str1 = "" + coordinateY[i];
				canvas.drawText(str1, x-rect.width()/2, -rect.height(), paint);
			}
			
			if(doubleAxis)
			{
				eachXLength = lengthX/coordinateY2.length;
				rect = getTextRect("0%", paint);
				// The second axis labels sit below the last row, at -lengthY plus the bottom
				// margin.
				canvas.drawText("0%", 0-rect.width()/2, -lengthY+rect.height()*1.5F+space, paint);
				for (int i = 0; i < coordinateY2.length; i++) {
				rect = getTextRect(coordinateY2[i], paint);
				float x = (i+1)*eachXLength;
				String str1 = "" + coordinateY2[i];
				canvas.drawText(str1, x-rect.width()/2, -lengthY+rect.height()*1.5F+space, paint);
				}
			}
			barLength = -eachYLength - spacing;
			barLengthEach = barLength/barList.size();
			for (int i = 0; i < coordinateX.length; i++) {
				
				getTextRect(coordinateX[i], textPaint);
				// rect still holds the bounds of the last tick label measured above, not of this
				// title.
				float startY = (-eachYLength-spacing)/2+rect.height()/2+spacing+(-eachYLength)*i;
				// Titles wrap within translateX pixels and are centred. Shifting left by the
				// layout width puts them in the left label column.
				StaticLayout layout = new StaticLayout(
						coordinateX[i], 
						textPaint, 
						translateX,
						Layout.Alignment.ALIGN_CENTER,  
						1.0F, 
						0.0F, 
						false);
				canvas.save();
				canvas.translate(-layout.getWidth(), startY-barLengthEach/2-layout.getHeight()/4);
				layout.draw(canvas);
				canvas.restore();
			}
			paint.setStyle(Paint.Style.FILL);
			for (int j = 0; j < barList.size(); j++) {
				Bar barArticle = barList.get(j);
				float[] str = new float[barArticle.data.length];
				for (int i = 0; i < barArticle.data.length; i++) {
					// With doubleAxis, the second series (index 1) is always scaled as a percent
					// of lengthX, matching the labels on the second axis.
					if(doubleAxis&&j==1)
					{
						str[i] = getCoordinatePer(Float.parseFloat(barArticle.data[i].replace(",", "")), lengthX);
					}
					else if(type==Type.PERCENT){
						str[i] = getCoordinatePer(Float.parseFloat(barArticle.data[i].replace(",", "")), lengthX);
					}else{
						str[i] = getCoordinate(Float.parseFloat(barArticle.data[i].replace(",", "")),lengthX);
					}
					// Row i starts spacing below i row heights, and each series takes a
					// barLengthEach band in it.
					float startY = spacing+(-eachYLength)*i+j*barLengthEach;
					float endY = spacing+(j+1)*barLengthEach+(-eachYLength)*i;
					Rect rect2 = getTextRect(""+barArticle.data[i], paint);
					if(showValue)
					{
						paint.setColor(Color.parseColor(valueTextColor));
						paint.setTextSize(valueTextSize);
						canvas.drawText(barArticle.data[i],0,barArticle.data[i].length(),str[i]*currentXY+rect2.height(),spacing+(j+1)*barLengthEach-barLengthEach/2+rect2.height()/2+(-eachYLength)*i,paint);
					}
					if(barArticle.colors[i]!=null)
					{
						paint.setColor(Color.parseColor(barArticle.colors[i]));
					}
					else
					{
						paint.setColor(Color.parseColor(barArticle.barColor));
					}
					canvas.drawRect(0, startY, str[i]*currentXY,endY,paint);	
				}
			}
			paint.setStrokeWidth(5);
			paint.setColor(Color.parseColor("#5A5A5A"));
			if(doubleAxis)
			{
				canvas.drawLine(0, 0, 0, -lengthY+spacing,paint);
				canvas.drawLine(0, 0, lengthX, 0, paint);
				canvas.drawLine(0, -lengthY+spacing, lengthX, -lengthY+spacing, paint);
			}
			else
			{
				canvas.drawLine(0, 0, 0, -lengthY,paint);
				canvas.drawLine(0, 0, lengthX, 0, paint);
			}
			if(showUnit)
			{
				canvas.drawText(unit, 0,unit.length(), lengthX, -rect_0.height()/2+rect.height(),paint);	
			}
			
		}
		
	}
	/**
	 * Returns the pixel bounds of text measured with the given paint, as used for all label
	 * placement.
	 */
	public Rect getTextRect(String text,Paint paint)
	{
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect;
	}	
	/**
	 * Animates currentXY from 0 to 1 with deceleration over duration milliseconds, redrawing so
	 * that bars grow. dispatchDraw multiplies every bar length by this value.
	 */
	public void animation()
	{
		ValueAnimator valueAnim = ValueAnimator.ofFloat(0,1);
		valueAnim.setInterpolator(new DecelerateInterpolator());
		valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation1) {
				currentXY = (Float)animation1.getAnimatedValue();
				if(currentXY!=1)
				{
					invalidate();
				}
			}
		});
		valueAnim.setDuration(duration).start();
	}
	/**
	 * Builds the value-axis ticks. Example: max 46 gives floor(log10)=1, so coord=3. env starts at
	 * 1 and rises by 0.5 until 3*env exceeds 46, stopping at 15.5, so the ticks are 15.5, 31 and
	 * 46.5. A coord of zero or below becomes 2 if even and 1 if odd.
	 */
	public void getCoordinateY(float maxcoordinate,float mincoordinate)
	{
		int coord;
		int point = (int)Math.floor(Math.log10(maxcoordinate));
		coord = point+2;
		while(coord<=0)
		{
			coord = coord%2==0 ? 2 : 1;
		}
		float env = (float)Math.pow(10, coord-3);
		float e = (float)Math.pow(10, coord-4);
		while(coord*env<=maxcoordinate)
		{
			env+=5*e;
		}
		BigDecimal b = new BigDecimal(env);
		float _env = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		float[] newCoord = new float[coord];
		for (int i = 0; i < newCoord.length; i++) 
		{
			float value = _env*(i+1);
			if(value%1!=0)
			{
				newCoord[i] = value;
			}
			else
			{
				newCoord[i] = value;
			}
		}
			
		coordinateY = tool.formatCount(newCoord);
		// For vertical bars, longest ends as the last tick label wider than the first one, and
		// that label sizes the left margin in onLayout.
		if(direction.equals("x"))
		{
			Rect one = getTextRect(coordinateY[0],paint);
			for (int i = 0; i < newCoord.length; i++) 
			{
				Rect that = getTextRect(coordinateY[i],paint);
				if(one.width()<that.width())
				{
					longest = coordinateY[i];
				}
			}	
			if(longest=="")
			{
				longest = ""+maxcoordinate;
			}
		}
	}
	/**
	 * Maps a value linearly onto length, with the last tick value as full length. Example: length
	 * -300, last tick 46.5 and target 31 give -200.
	 */
	public float getCoordinate(float target,float length)
	{
		return (length/(Float.parseFloat(coordinateY[coordinateY.length-1])-0)*(target-0));
	}
	/**
	 * Maps a percent onto length: 50 gives half of length.
	 */
	public float getCoordinatePer(float target,float length)
	{
		return (length/100*(target-0));
	}	
	@Override
	public void setParam(String param, String value)
	{
		super.setParam(param, value);
		if(param.equals("direction"))
		{
			direction = value;
		}
		else if(param.equals("animation"))
		{
			animation = Boolean.parseBoolean(value);
		}
		else if(param.equals("duration"))
		{
			duration = Long.parseLong(value);
		}
		else if(param.equals("unit"))
		{
			unit = value;
		}
		else if(param.equals("showUnit"))
		{
			showUnit = Boolean.parseBoolean(value);
		}
		else if(param.equals("showValue"))
		{
			showValue = Boolean.parseBoolean(value);
		}
		else if(param.equals("valueTextColor"))
		{
			valueTextColor = value;
		}
		else if(param.equals("valueTextSize"))
		{
			valueTextSize = tool.getNativeSize(Float.parseFloat(value));
		}
		else if(param.equals("spacing"))
		{
			spacing = tool.getNativeSize(Float.parseFloat(value));
		}
		else if(param.equals("doubleAxis"))
		{
			doubleAxis = Boolean.parseBoolean(value);
		}
		else if(param.equals("type"))
		{
			if("percent".equals(value)){
				type=Type.PERCENT;
			}else{
				type=Type.NORMAL;
			}
		}
		
		
	}
	/**
	 * "options" reads each setting with the current value as the default, except doubleAxis and
	 * type, which fall back to false and normal. "data" rebuilds barList and the value range.
	 */
	@Override
	public void setParam(String param, Object value)
	{
		super.setParam(param, value);
		if(param.equals("options"))
		{
			V8Object options = (V8Object)value;
			unit = tool.isParamInvaild("unit", options, unit);
			if(options.contains("spacing"))
			{
				spacing = tool.getNativeSize(Float.parseFloat(tool.isParamInvaild("spacing", options, String.valueOf(spacing))));
			}
			showUnit = Boolean.parseBoolean(tool.isParamInvaild("showUnit", options, String.valueOf(showUnit)));
			animation = Boolean.parseBoolean(tool.isParamInvaild("animation", options, String.valueOf(animation)));
			duration = Long.parseLong(tool.isParamInvaild("duration", options, String.valueOf(duration)));
			showValue = Boolean.parseBoolean(tool.isParamInvaild("showValue", options, String.valueOf(showValue)));
			direction = tool.isParamInvaild("direction", options, direction);
			valueTextColor = tool.isParamInvaild("valueTextColor", options, valueTextColor);
			// valueTextSize already holds a native size, so it is converted only when the option is
			// given.
			if(options.contains("valueTextSize"))
			{
				valueTextSize = tool.getNativeSize(Float.parseFloat(tool.isParamInvaild("valueTextSize", options, String.valueOf(valueTextSize))));
			}
			doubleAxis = Boolean.parseBoolean(tool.isParamInvaild("doubleAxis", options, "false"));
			String type_=tool.isParamInvaild("type", options, "normal");
			if("percent".equals(type_)){
				type=Type.PERCENT;
			}else{
				type=Type.NORMAL;
			}
		}
		else if(param.equals("data"))
		{
			barList = new ArrayList<Bar>();
			max = 0;
			maxLength = 0;
			V8Array array = (V8Array)value;
			for (int j = 0; j < array.length(); j++) {
				V8Object v8Object = array.getObject(j);
				Bar barArticle = new Bar();
				barArticle.barColor = tool.isParamInvaild("barColor", v8Object, barArticle.barColor);
				barArticle.barName = tool.isParamInvaild("barName", v8Object, barArticle.barName);
				if(v8Object.contains("data"))
				{
					V8Array data = v8Object.getArray("data");
					// coordinateX is replaced by each series in turn, so the titles of the last
					// series are the ones drawn.
					coordinateX =new String[data.length()];
					maxLength = maxLength>coordinateX.length ? maxLength : coordinateX.length;
					barArticle.data = new String[data.length()];
					barArticle.colors = new String[data.length()];
					if(doubleAxis&&j==1)
					{
						for (int i = 0; i < data.length(); i++) {
							initPer(data.getObject(i),i,barArticle);
						}
					}
					else if(type==Type.PERCENT){
						for (int i = 0; i < data.length(); i++) {
							initPer(data.getObject(i),i,barArticle);
						}
					}
					else
					{
						for (int i = 0; i < data.length(); i++) {
							init(data.getObject(i),i,barArticle);
						}
					}		
					if(data.length() == 0)
					{
						longest="00";
					}
				}
				barList.add(barArticle);
			}
			// Percent charts use the fixed percent ticks, and other charts derive theirs from max.
			if(type==Type.PERCENT)
			{
				coordinateY=coordinateY2;
			}else{
				getCoordinateY(max, min);
			}
			// Layout must rerun, because the margins depend on longest, shortest and the new tick
			// labels.
			requestLayout();
			isDraw = true;
			if(animation)
			{
				animation();
			}
			else
			{
				// Without animation the bars are drawn at full length at once.
				currentXY = 1;
			}	
		}
	}
	
	
	
	
	
	String direction = "x";//设置柱状图方向(横向、纵向)
	public boolean animation = true;//是否开启动画,默认开启
	public long duration = 2000;//动画时长
	float spacing = tool.getNativeSize(5);//间距,默认是5
	boolean showUnit = true;//是否显示单位，默认显示
	String unit = "万元";//坐标轴单位,默认为“万元”
	boolean showValue = false;//是否显示跟随柱状图的数值
	boolean doubleAxis = false;//是否是两条y轴,默认不是
	
	String valueTextColor = "#000000";//数值字体颜色,默认黑色
	float valueTextSize = tool.getNativeSize(13);//数值字体大小,默认13
	public static enum Type{
		NORMAL,PERCENT;
	}
	Type type=Type.NORMAL;
	
	
	float width;//控件宽度
	float height;//控件高度
	float maxLength;//横坐标数目
	
	float min;//数组最小值
	float max;//数组最大值
	
	/**
	 * Plot extents in pixels. lengthY is negative, and eachXLength and eachYLength are
	 * per-category or per-tick steps.
	 */
	float lengthX;
	float lengthY;
	float eachXLength;
	float eachYLength;
	/**
	 * Width of the left label column for horizontal bars, set in onLayout.
	 */
	private int translateX;
	
	
	float currentXY;//当前动画进度
	/**
	 * Width of one category's bar group after spacing, split evenly into barLengthEach per series.
	 */
	float barLength ;
	float barLengthEach;
	float space ;
	/**
	 * Widest label text used for margin sizing: a category title for horizontal bars, a tick label
	 * for vertical bars.
	 */
	String longest = "";
	String shortest = "";
	private Rect longestRect;
	private Rect shortestRect;
	private TextPaint textPaint;
	private boolean isDraw;
	
	
	List<Bar> barList = new ArrayList<Bar>();
	/**
	 * One series: value texts and optional per-item colours indexed like coordinateX. barColor is
	 * used where an item has no colour.
	 */
	class Bar{
		String[] data = {"14", "22", "46", "31", "11", "5", "28"};//Y轴数据
		String[] colors =new String[data.length];//Y轴数据柱状图颜色
		String barColor = "#ff0000";
		String barName = "bar";
	}
	String[] coordinateX = {"星期一","星期二","星期三","星期四","星期五","星期六","星期日",};//X轴数据
	
	/**
	 * Value-axis tick labels, replaced on every data load. The last entry sets the full-length
	 * scale in getCoordinate.
	 */
	String[] coordinateY = {"10","20","30","40","50",};//Y轴数据
	/**
	 * Fixed ticks for percent charts and for the second axis.
	 */
	String[] coordinateY2 = {"25%","50%","75%","100%"};
	Paint paint = new Paint();
}
