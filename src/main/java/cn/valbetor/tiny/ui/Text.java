/*
 * Lays out and draws a text element as a series of TextItem runs taken from the element's
 * buildLines queue, and passes touches on anchor runs to their nodes. onMeasure drives
 * layoutContent, which gives each run a horizontal offset, a top offset and a line index (kept in
 * maxLines), fills items and linkItems, and raises per-line heights in lineHeights. dispatchDraw
 * and hitTest both read those fields to place a run at padding plus offsets plus its line height
 * minus its paint's descent. A queued run whose isEnabled() is true is not drawn and only starts a
 * new line.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.Font;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.tml.dom.impl.TmlAnchor;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.TextElement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Text extends CBox {
	protected Paint paint = new Paint();
	/**
	 * Runs placed by the last layoutContent pass, in queue order; dispatchDraw draws them in this
	 * order.
	 */
	protected List<TextItem> items = new java.util.ArrayList<TextItem>();
	
	/**
	 * Tallest run height seen for each line index; recordLineHeight only appends or raises
	 * entries, and clearItems leaves this list as it is.
	 */
	protected List<Integer> lineHeights = new ArrayList<Integer>();
	/**
	 * Runs whose node is a TmlAnchor, filled by addItem and scanned by hitTest.
	 */
	protected List<TextItem> linkItems = new ArrayList<TextItem>();
	
	public Text(Context context, TmlElement element) {
		super(context, element);
	}

	private Rect touchedRect;
	/**
	 * Returns the first anchor run whose bounds contain the touch point, or null; the bounds are
	 * shifted by the same offset dispatchDraw uses for the text, so the tested rectangle lines up
	 * with what was drawn.
	 */
	private TextItem hitTest(MotionEvent event){
		for(TextItem item:linkItems){
			Rect bound = item.getLayoutBounds();
			bound.offset( super.getPaddingLeft()+item.paddingLeft, super.getPaddingTop()+item.paddingTop+lineHeights.get(item.maxLines) - (int)  item.getPaint().descent());
			if(bound.contains((int)event.getX(), (int)event.getY())){
				touchedRect = bound;
				return item;
			}
		}
		return null;
	}
	
	private void clearItems(){
		items.clear();
		linkItems.clear();
	}
	/**
	 * Keeps each entry at the largest height passed for that line: an existing entry is only
	 * raised, and an index at or past the end appends. E.g. with [20, 30], (1, 25) leaves 30 and
	 * (2, 18) appends 18.
	 */
	private void recordLineHeight(int index,int height){
		if(lineHeights.size()>0 && lineHeights.size()>index){ //重新计算当前值
			if(lineHeights.get(index)<height){
				lineHeights.set(index, height);
			}
		}else{
			lineHeights.add(height);
		}
	}
	/**
	 * Takes measured pixel sizes, not packed specs, plus the original modes; a CSS width or height
	 * keeps the measured value for that axis.
	 */
	private void layoutContent(int widthMeasureSpec, int heightMeasureSpec,int wMode, int hMode) {
		if (element != null) {
			CssLength width = element.getRenderState().getWidth();
			CssLength height = element.getRenderState().getHeight();
			
			clearItems();
			int currentTextLine = 0;
			// No CSS width and a non-exact width mode: runs are never split, lines end only at
			// break runs, and the view is as wide as its widest line.
			if(width==null && (wMode==MeasureSpec.AT_MOST || wMode==MeasureSpec.UNSPECIFIED)){
				int maxWidth = 0,realHeight=0,lineHeight=0,linePadding=0;
				Queue<TextItem> wrapItems = ((TextElement)element).buildLines((TextElement)element);
				int lineIndex= 0;
				while(!wrapItems.isEmpty()){
					TextItem item = (TextItem) wrapItems.poll();
					
					if(!item.isEnabled()){
						if(item.getTextBounds().height()>lineHeight)
							lineHeight = item.getTextBounds().height();
						
						item.paddingLeft = linePadding;
						item.paddingTop = realHeight;
						item.maxLines = lineIndex;
						// Recording per run rather than only at a break gives the last line its
						// lineHeights entry, since no break follows it.
						recordLineHeight(lineIndex, lineHeight);
						addItem(item);
						linePadding = linePadding+item.getTextBounds().width();
						if(linePadding>maxWidth) maxWidth = linePadding;
					}else{
						//新起一行
						recordLineHeight(lineIndex, lineHeight);
						realHeight = realHeight+lineHeight;
						lineHeight = 0;
						linePadding = 0;
						lineIndex++;
					}
				}
				// Width is the widest line plus horizontal padding; height adds the still-open
				// last line to the closed ones.
				widthMeasureSpec = maxWidth+super.getPaddingLeft() + super.getPaddingRight();
				if(height==null){
					heightMeasureSpec = realHeight+lineHeight + super.getPaddingTop() + super.getPaddingBottom();
				}
			}else{
				// Wrapping branch: offsetX is the space left on the current line out of
				// WRAP_WIDTH, and offsetY is that line's top.
				final int paddings = super.getPaddingLeft() + super.getPaddingRight();
				int WRAP_WIDTH = widthMeasureSpec - paddings;
				LinkedList<TextItem> wrapItems = ((TextElement)element).buildLines((TextElement)element);
				int offsetX = WRAP_WIDTH;
				int offsetY = 0;
				int height_ = 0;
				while(!wrapItems.isEmpty()){
					TextItem item = wrapItems.poll();
					if(!item.isEnabled()){
						if(item.getTextBounds().height()>height_)
							height_ = item.getTextBounds().height();
						
						//处理当前行
						String text = item.getText();
						// A run wider than the space left is split at offsetX divided by its
						// average character width. E.g. ten characters 200 wide give 20 each; with
						// 70 left, three go on this line and the other seven return to the front
						// of the queue.
						if(item.getTextBounds().width()>offsetX && offsetX>0 && text!=null && text.length()>0){
							float avgWidth = (float) item.getTextBounds().width()/text.length();
							int currentWidth = (int)(offsetX/avgWidth);
							// On an empty line at least one character is kept, so a run whose
							// first character is wider than WRAP_WIDTH still moves forward.
							if(currentWidth==0 && offsetX==WRAP_WIDTH) currentWidth = 1;
							TextItem leftItem = new TextItem(item.node, text.substring(0, currentWidth),false,(TextElement)element);
							TextItem rightItem = new TextItem(item.node, text.substring(currentWidth),false,(TextElement)element);
							wrapItems.addFirst(rightItem);
							//现在有一个现成的item
							leftItem.paddingLeft = WRAP_WIDTH-offsetX;
							leftItem.paddingTop = offsetY;
							leftItem.maxLines = currentTextLine;
							addItem(leftItem);
							
							//下一行了
							offsetY += height_;
							recordLineHeight(currentTextLine, height_);
							currentTextLine++;
							height_ = 0;
						}else{
							item.paddingLeft = WRAP_WIDTH-offsetX;
							item.paddingTop = offsetY;
							item.maxLines = currentTextLine;
							addItem(item);
							recordLineHeight(currentTextLine, height_);
						}
					}else{
						//新起一行
						recordLineHeight(currentTextLine, height_);
						offsetY += height_;
						height_ = 0;
						offsetX = WRAP_WIDTH;
						currentTextLine++;
					}
					// After a split this subtracts the whole unsplit width, which exceeds offsetX,
					// so the next line restarts at the full WRAP_WIDTH.
					offsetX = offsetX - item.getTextBounds().width();
					if(offsetX<=0) offsetX = WRAP_WIDTH; 
				}
				// Height is the last line's top plus its height plus vertical padding.
				if(height==null)
					heightMeasureSpec = offsetY+height_ + super.getPaddingTop() + super.getPaddingBottom();
			}
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void addItem(TextItem item){
		items.add(item);
		if(item.node instanceof TmlAnchor)
			linkItems.add(item);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		List<TextItem> items = this.items;
		if (items.size() > 0) {
			for (TextItem item : items) {
				item.isEnabled();
				if (item.getText() != null) {
					// The y value is a baseline: line top plus that line's tallest height minus
					// this run's descent, so each run's descent ends at the bottom of its line.
					canvas.drawText(item.getText(), super.getPaddingLeft()+item.paddingLeft,super.getPaddingTop()+item.paddingTop+ lineHeights.get(item.maxLines)- item.getPaint().descent(), item.getPaint());
				}
			}
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Passes sizes the superclass measured, not the incoming specs, so layoutContent works in
		// pixels.
		layoutContent(getMeasuredWidth(), getMeasuredHeight(),measureWidthMode, measureHeightMode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true claims the gesture so the up event reaches this view; touches outside
			// every link go to the superclass.
			TextItem touchItem = hitTest(event);
			if(touchItem!=null){
				touchItem.node.onTouchDown();
				invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The up event is hit-tested again, so releasing outside every link triggers nothing.
			touchItem = hitTest(event);
			if(touchItem!=null){
				touchItem.node.onTouchUp();
				touchItem.handleTouch(event);
				invalidate();
			}
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void preLayout() {
		super.preLayout();
		if (element != null) {
			Font font = element.getRenderState().getFont();
			HexColor color = element.getRenderState().getColor();
			paint.setTextSize(font.getFontSize());
			paint.setAntiAlias(true);
			if(color != null){
				paint.setColor(color.getRGB());
			}
			// 设置字体
			String fontFamily = font.fontFamily;
			Typeface face = Typeface.DEFAULT;
			if(Tiny.fontFaces.get(fontFamily)!=null){
				face = Tiny.fontFaces.get(fontFamily);
			}
			
			// 设置样式
			if (font.fontStyle==0) {
				paint.setTypeface(Typeface.create(face, Typeface.NORMAL));
			}
			if (font.fontStyle==1) {
				paint.setTypeface(Typeface.create(face, Typeface.BOLD));
			}
			if (font.fontStyle==2) {
				paint.setTypeface(Typeface.create(face, Typeface.ITALIC));
			}
		}
	}
}
