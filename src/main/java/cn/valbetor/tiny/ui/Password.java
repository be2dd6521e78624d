/*
 * Keeps the typed PIN in a private buffer, draws it as dots in cells, and edits it only through a
 * keypad Dialog that is built on first use. A touch-up or focus opens the dialog. Its keys call
 * type, or trim the buffer, and then changed, which redraws and reports the length. Dismissing by
 * done, a full field, blur or onDestroy reaches onblur through the dismiss listener. layoutKeys
 * puts labels on the keys before each show, and a key types its own label, so shuffling changes
 * what each key enters.
 */
package cn.valbetor.tiny.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A PIN field with its own number keypad. The box shows one cell per digit of the "length"
 * attribute (6 by default) with a dot for each digit typed; the digits never go to an attribute
 * and are read with getValue. A tap opens the keypad (layout password) at the bottom of the
 * screen; with random on, the digits are shuffled over the keys each time it opens. Every change
 * calls onChange with the number of digits typed; the keypad closes when the field is full or on
 * done, with onblur.
 */
public class Password extends Box {

	/**
	 * Index i of keys holds the view with KEY_IDS[i]; the digit it types comes from its label, not
	 * from this order.
	 */
	private static final int[] KEY_IDS = {R.id.password_0, R.id.password_1, R.id.password_2, R.id.password_3,
			R.id.password_4, R.id.password_5, R.id.password_6, R.id.password_7, R.id.password_8, R.id.password_9};

	private final StringBuilder value = new StringBuilder();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean random = false;

	private Dialog dialog;

	private final TextView[] keys = new TextView[10];

	public Password(Context context, TmlElement element) {
		super(context, element);
		// A missing attribute gives false; element must not be null here.
		random = Boolean.parseBoolean(element.getAttribute("random"));
		setWillNotDraw(false);
		setClickable(true);
	}

	public Object getValue() {
		return value.toString();
	}

	public void clearInput() {
		value.setLength(0);
		invalidate();
	}

	public void setRandom(boolean random) {
		this.random = random;
		// Before the dialog exists there are no keys to relabel; the next show labels them.
		if (dialog != null)
			layoutKeys();
	}

	private int length() {
		String length = element != null ? element.getAttribute("length") : null;
		if (length != null) {
			try {
				// At least 1, so dispatchDraw never divides by zero: "0" gives 1, "abc" gives 6.
				return Math.max(1, Integer.parseInt(length.trim()));
			} catch (NumberFormatException e) {
				return 6;
			}
		}
		return 6;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && element != null
				&& !"true".equals(element.getAttribute("disable"))) {
			focus();
		}
		super.onTouchEvent(event);
		return true;
	}

	@Override
	public void focus() {
		showKeypad();
	}

	@Override
	public void blur() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	private void showKeypad() {
		if (dialog == null) {
			// Built once and reused on every later open.
			dialog = new Dialog(getContext(), R.style.PasswordDialog);
			View root = LayoutInflater.from(getContext()).inflate(R.layout.password, null);
			dialog.setContentView(root);
			Window window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams lp = window.getAttributes();
				// The keypad window sits at the bottom and spans the full width.
				lp.gravity = Gravity.BOTTOM;
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				window.setAttributes(lp);
			}
			TextView title = (TextView) root.findViewById(R.id.password_title);
			if (title != null && element.getAttribute("tip") != null)
				title.setText(element.getAttribute("tip"));
			for (int i = 0; i < KEY_IDS.length; i++) {
				keys[i] = (TextView) root.findViewById(KEY_IDS[i]);
				keys[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Types the key's current label, so shuffled keys enter what they show.
						type(((TextView) v).getText().toString());
					}
				});
			}
			root.findViewById(R.id.password_clear).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (value.length() > 0) {
						value.setLength(value.length() - 1);
						changed();
					}
				}
			});
			root.findViewById(R.id.password_done).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Done only closes; onblur comes from the dismiss listener.
					dialog.dismiss();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					if (element != null)
						element.onblur();
				}
			});
		}
		// Labels are set and onfocus is called only when the dialog is not already showing;
		// element must not be null.
		if (!dialog.isShowing()) {
			layoutKeys();
			dialog.show();
			element.onfocus();
		}
	}

	/**
	 * Puts the digits on the keys, in order or shuffled.
	 */
	private void layoutKeys() {
		List<String> digits = new ArrayList<String>();
		for (int i = 0; i < 10; i++)
			digits.add(String.valueOf(i));
		// A new order on every open while random is on.
		if (random)
			Collections.shuffle(digits);
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != null)
				keys[i].setText(digits.get(i));
		}
	}

	private void type(String digit) {
		// Extra digits are ignored; with length 4, the fourth digit closes the keypad.
		if (value.length() >= length())
			return;
		value.append(digit);
		changed();
		if (value.length() >= length() && dialog != null)
			dialog.dismiss();
	}

	private void changed() {
		invalidate();
		// onChange gets only the count, never the digits.
		if (element != null)
			element.onChange(value.length());
	}

	@Override
	public void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (element == null)
			return;
		int count = length();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		float height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0)
			return;
		HexColor color = element.getRenderState().getColor();
		paint.setColor(color != null ? color.getRGB() : HexColor.BLACK.getRGB());
		// Example: width 300 and 6 cells give 50 per cell, and a dot radius of min(50, height) /
		// 8.
		float cell = width / count;
		// cell dividers
		paint.setStrokeWidth(Math.max(1f, TinyContext.ratio / 2));
		// Faint dividers, drawn only between cells, so count - 1 lines.
		paint.setAlpha(80);
		for (int i = 1; i < count; i++) {
			canvas.drawLine(left + i * cell, top, left + i * cell, top + height, paint);
		}
		// one dot per typed digit
		paint.setAlpha(255);
		float radius = Math.min(cell, height) / 8f;
		// No more dots than cells, even if the buffer is longer.
		for (int i = 0; i < value.length() && i < count; i++) {
			canvas.drawCircle(left + i * cell + cell / 2, top + height / 2, radius, paint);
		}
	}
}
