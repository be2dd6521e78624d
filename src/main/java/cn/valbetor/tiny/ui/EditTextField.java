package cn.valbetor.tiny.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import cn.valbetor.tiny.TinyConfig;

/**
 * EditText with a clear button and optional automatic text sizing.
 */
public class EditTextField extends EditText{

	private boolean autoSizeEnabled = false;
	private float baseTextSize, currentTextSize;
	private float minTextSize;
	private Context themeContext;
	private final String tag = "EditTextField";
	
	private Bitmap clearBitmap;
	private Rect clearRect;
	private int buttonPadding;
	private int originalPaddingRight;
	private ClearButtonMode clearMode;
	
	/**
	 * Clear button mode
	 */
	public enum ClearButtonMode {
		
		/** No clear button. */
		NEVER,
		
		/** Display the clear button always. */
		ALWAYS,
		
		/** Display the clear button when editing. */
		WHILEEDITING,
		
		/** Unless editing; the clear button rect is not recomputed. */
		UNLESSEDITING;
	}
	public interface OnFinishComposingListener {
		void onFinishComposing();
	}
	
	private Paint paint;
	private OnFinishComposingListener composingListener;
	
	public EditTextField(Context context) {
		this(context, null);
	}
	public EditTextField(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public EditTextField(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
		init(context);
	}
	
	/**
	 * Method to shrink input text size so that it can fit in the specified
	 * width in pixels
	 * 
	 * 
	 * @param text
	 *            input String
	 * @param targetWidth
	 *            width in pixels to fit in
	 * @param startSize
	 *            start size for text
	 * @param minSize
	 *            min size we have to reach
	 * @return float final size
	 */
	private float shrinkTextSize(final String text, final float targetWidth, float startSize,
			final float minSize) {
		float res = startSize;
		
		// The size drops by one pixel before the first measurement, so a call always returns at
		// least one pixel below startSize unless clamped.
		do {
			res -= 1f;
			paint.setTextSize(res);
		} while (!(paint.measureText(text) <= targetWidth) && res >= minSize);
		
		// The loop can step one below minSize before stopping; this clamp keeps the result at
		// minSize, e.g. 7.5 → 6.5 → 5.5 returns 6.
		return res < minSize ? minSize : res;
	}
	
	/**
	 * Calculate rect of clear button.
	 * 
	 * @param enable
	 *            whether the clear button is shown
	 */
	private Rect computeClearRect(final boolean enable) {
		int right = 0;
		if (enable) {
			// Both paddings sit between the icon and the right edge; adding getScrollX keeps the
			// icon fixed on screen while the text scrolls sideways.
			right = getScrollX() + getMeasuredWidth()
					- buttonPadding - buttonPadding;
		}
		int left = enable ? right - clearBitmap.getWidth() : 0;
		int top = enable ? (getMeasuredHeight() - clearBitmap.getHeight()) / 2
				: 0;
		int bottom = enable ? top + clearBitmap.getHeight() : 0;
		return new Rect(left, top, right, bottom);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private Drawable getCompatDrawable(int id) {
		// The theme-aware overload is chosen only above Lollipop; older releases fall back to the
		// deprecated call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			return getResources().getDrawable(id, themeContext.getTheme());
		}
		return getResources().getDrawable(id);
	}

	/**
	 * Initialize with context
	 * 
	 * @param context
	 */
	private void init(Context context) {
		themeContext = context;
		setPadding(0, 0, 0, 0);
		clearMode = ClearButtonMode.WHILEEDITING;

		// The drawable must be a BitmapDrawable, otherwise this cast fails during construction.
		clearBitmap = ((BitmapDrawable) getCompatDrawable(TinyConfig.INPUT_CLEAR_DRAWABLE)).getBitmap();

		paint = new Paint();
		paint.setAntiAlias(true);

		minTextSize = dpToPx(6);
		// Placeholder until setBaseTextSize runs; growth is capped at baseTextSize.
		baseTextSize = dpToPx(1);	
		currentTextSize = dpToPx(1);
		buttonPadding = (int) dpToPx(3);		
		// Captured after padding was zeroed, so the reserved button space is always added on top
		// of zero.
		originalPaddingRight = getPaddingRight();	
		setPadding(clearMode);
	}
	
	/**
	 * Draw the clear button.
	 * 
	 * @param canvas
	 *            Canvas
	 */
	private void drawClearButton(final Canvas canvas) {
		
		switch (clearMode) {

			case NEVER:
				clearRect = computeClearRect(false);
				break;

			case ALWAYS:
				clearRect = computeClearRect(true);
				break;

			case WHILEEDITING:
				clearRect = computeClearRect(hasFocus() && getText().length() > 0);
				break;

			// The rect from the previous mode is kept, or stays null if none was ever computed, so
			// nothing is drawn.
			case UNLESSEDITING:
				break;
		}

		// draw icon if a rect has been computed
		if (clearRect != null) {
			drawIcon(canvas, clearRect);
		}
	}
	
	/**
	 * Draw clear button
	 * 
	 * @param canvas
	 *            Canvas canvas
	 * @param rect
	 *            Rect rect
	 */
	private void drawIcon(final Canvas canvas, final Rect rect) {
		if (rect != null) {
			// draw clear bitmap
			canvas.drawBitmap(clearBitmap, null, rect, paint);
		}
	}

	/**
	 * Resize the text size with specified width and height
	 * 
	 * @param text
	 * @param width
	 * @param height
	 */
	private void autoSizeText(final String text, int width, int height) {
		if (width <= 0 || null == text || text.length() == 0) {
			return;
		}

		float targetWidth;
		float textWidth;
		float res;

		// Copy the view's current paint so measurements use its typeface and size; the helpers
		// then change only this private copy.
		paint.set(getPaint());

		targetWidth = (float) width - getPaddingLeft() - getPaddingRight();
		textWidth = paint.measureText(text);

		if (height > 0) { // grow text size
			// Grow only when more than one width of the digit "1" is free, so a near fit does not
			// step the size up and down on every edit.
			if ((targetWidth - textWidth) > (1 * paint.measureText("1"))) {
				res = growTextSize(text, targetWidth, currentTextSize, baseTextSize);
			} else {
				return;
			}
		} else { // shrink text size
			if (textWidth > targetWidth) {
				res = shrinkTextSize(text, targetWidth, currentTextSize, minTextSize);
			} else {
				return;
			}
		}

		currentTextSize = res;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
	}
	
	/**
	 * Method to grow input text size so that it can fit to the specified width
	 * in pixels
	 * 
	 * 
	 * @param text
	 *            input String
	 * @param targetWidth
	 *            width in pixels to fit in
	 * @param startSize
	 *            start size for text
	 * @param maxSize
	 *            max size we can reach
	 * @return float final size
	 */
	private float growTextSize(final String text, final float targetWidth,
			float startSize, float maxSize) {
		float res = startSize;

		do {
			res += 1f;
			paint.setTextSize(res);
		} while (!(paint.measureText(text) >= targetWidth) && res <= maxSize);

		// Same clamp for growth: with startSize 10 and maxSize 11.5 the loop may reach 12 and 11.5
		// is returned.
		return res > maxSize ? maxSize : res;
	}
	
	private void setPadding(final ClearButtonMode mode) {

		// If mode object doesn't exist, return
		if (null == mode) {
			return;
		}

		boolean isPadding = false;
		switch (mode) {
			case NEVER:
				isPadding = false;
				break;
	
			case ALWAYS:
				isPadding = true;
				break;
	
			case WHILEEDITING:	
				isPadding = hasFocus() && getText().length() > 0; 	
				break;
	
			case UNLESSEDITING:
				isPadding = false;
				break;
		}

		// Reserve the icon width plus padding on each side, matching the space used by
		// computeClearRect.
		int extraPaddingRight = isPadding ? clearBitmap.getWidth() + buttonPadding * 2 : 0;		
		setPadding(getPaddingLeft(), getPaddingTop(), 
				originalPaddingRight + extraPaddingRight, getPaddingBottom());
	}

	/**
	 * 将dp转为px
	 */
	public float dpToPx(float dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return (dp * displayMetrics.density);
	}
	
	public void resetTextSize() {
		autoSizeEnabled = false;
		currentTextSize = baseTextSize;
		// currentTextSize is stored in pixels, so it is applied with the pixel unit.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
	}
	
	/**
	 * Compares against baseTextSize in pixels, so callers must pass the converted value to match.
	 */
	public boolean matchesTextSize(float size, boolean autoSize) {
		return (Float.compare(size, baseTextSize) == 0 ) && autoSize == autoSizeEnabled;
	}
	
	/**
	 * value is taken as scaled pixels by setTextSize but stored as dp converted to pixels, so the
	 * two agree only when font scale equals density scale.
	 */
	public void setBaseTextSize(float value, boolean autoSize) {
		super.setTextSize(value);
		baseTextSize = dpToPx(value);
		currentTextSize = dpToPx(value);
		autoSizeEnabled = autoSize;
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection ic = super.onCreateInputConnection(outAttrs);
		if (ic == null) {
			return null;
		}
		// Wrap the connection so an IME finishing its composition also notifies the listener.
		return new FinishComposingConnection(ic, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// draw clear button
		drawClearButton(canvas);
		canvas.restore();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only a width change triggers sizing; height 0 selects the shrink path, so a widened
		// field never grows its text here.
		if (w != oldw && autoSizeEnabled) {
			String text = getText().toString();
			autoSizeText(text, w, 0);
		}
	}
	
	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			int before, final int after) {
		setPadding(clearMode);
		if (autoSizeEnabled) {
			// before - after is positive when characters were removed, which selects the grow
			// path; an unchanged or longer text passes zero or less and may only shrink.
			autoSizeText(text.toString(), getWidth(), before - after);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clear the text when the touch is released over the right padding area
		if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
			float x = event.getX();
			// The tap zone is everything right of the content area, so it includes any original
			// right padding and works even when no button is drawn.
			float distanceFromRight = x - (getMeasuredWidth() - getPaddingRight());
			if (distanceFromRight >= 0) {
				setError(null);
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Set padding between the text and the clear button.
	 * 
	 * All sides have the same padding.
	 * 
	 * @param padding
	 *            padding in dp
	 */
	public void setButtonPadding(final int padding) {
		// Takes effect on the next padding update or redraw; the current padding is not recomputed
		// here.
		buttonPadding = (int) dpToPx(padding);
	}

	/**
	 * Set clear button mode
	 * 
	 * @param mode
	 */
	public void setClearButtonMode(final ClearButtonMode mode) {
		clearMode = mode;
		setPadding(clearMode);		
	}

	/**
	 * Add listener for IME action finish composing text
	 * 
	 * @param listener
	 */
	public void setOnFinishComposingListener(
			final OnFinishComposingListener listener) {
		this.composingListener = listener;
	}

	/**
	 * @see EditText#onCreateInputConnection(EditorInfo)
	 */
	class FinishComposingConnection extends InputConnectionWrapper {

		FinishComposingConnection(final InputConnection ic, boolean isMutable) {
			super(ic, isMutable);
		}

		@Override
		public boolean finishComposingText() {
			// The listener fires whether or not the wrapped call succeeded; its result is passed
			// through unchanged.
			boolean ret = super.finishComposingText();
			// if composing text changed finished, notify listener
			if (composingListener != null) {
				composingListener.onFinishComposing();
			}
			return ret;
		}
	}
}
