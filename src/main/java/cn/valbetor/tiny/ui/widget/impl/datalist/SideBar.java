/*
 * A vertical strip that draws LETTERS in equal bands, from A to Z and then "#". Each touch maps
 * its y to a band; when the band changes it reports the letter to the listener and shows it in the
 * hint TextView, and lifting the finger hides the hint and resets the last band. The colours are
 * read from styleMap on every draw, with defaults otherwise.
 */
package cn.valbetor.tiny.ui.widget.impl.datalist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

public class SideBar extends View {
	public static String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private int lastIndex = -1;
	private OnTouchingLetterChangedListener listener;
	private Paint paint = new Paint();
	private TextView letterHint;
	private HashMap<String, String> styleMap;
	
	public void setStyleMap(HashMap<String, String> styleMap) {
		this.styleMap = styleMap;
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int lastIndex = this.lastIndex;
		final OnTouchingLetterChangedListener listener = this.listener;
		// Example: with a height of 540 and 27 letters each band is 20; y=45 gives
		// (45/540)*27=2.25, which truncates to 2, so the letter is "C". Out-of-range results are
		// ignored below, while a small negative y truncates to 0.
		final int i = (int) ((y / getHeight()) * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
			this.lastIndex = -1;
			invalidate();
			if (letterHint != null) {
				letterHint.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			if (lastIndex != i) {
				if (i >= 0 && i < LETTERS.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[i]);
					}
					if (letterHint != null) {
						letterHint.setText(LETTERS[i]);
						letterHint.setVisibility(View.VISIBLE);
					}
					this.lastIndex = i;
					invalidate();
				}
			}
			break;
		}
		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division; each letter's baseline sits at the bottom of its band.
		int singleHeight = height / LETTERS.length;

		//默认字体蓝色#007aff
		int bladeFontColor = Color.parseColor("#007aff");
		
		if(this.styleMap != null && this.styleMap.containsKey("bladeFontColor")){
			bladeFontColor = Color.parseColor(this.styleMap.get("bladeFontColor"));
		}
		
		//默认背景白色#ffffff
		int bladeBackgroundColor = Color.parseColor("#ffffff");
		
		if(this.styleMap != null && this.styleMap.containsKey("bladeBackgroundColor")){
			bladeBackgroundColor = Color.parseColor(this.styleMap.get("bladeBackgroundColor"));
		}
		this.setBackgroundColor(bladeBackgroundColor);
		
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(bladeFontColor);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			// The text size is fixed at 20 and is not taken from styleMap.
			paint.setTextSize(20);
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// reset clears the paint, so every setting is applied again for each letter.
			paint.reset();
		}
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public void setTextView(TextView letterHint) {
		this.letterHint = letterHint;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
